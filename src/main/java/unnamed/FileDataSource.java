package unnamed;

import java.io.File;

/**
 * A DataSource whose value is the File given at construction.
 */
public class FileDataSource extends DataSource<File> {

    public FileDataSource(File file) {
        super(file);
    }

}
