package unnamed;

import com.bumptech.glide.load.resource.SimpleResource;
import java.io.File;

/**
 * A Glide resource whose value is the File given at construction.
 */
public class FileDataSource extends SimpleResource<File> {

    public FileDataSource(File file) {
        super(file);
    }

}
