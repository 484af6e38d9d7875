/*
 * Glide local-URI fetcher that opens content through ContentResolver.openInputStream and closes it
 * after the load; it is typed as Object, and protected openInputStream and closeStream hooks let
 * subclasses change how the stream is opened or closed.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.data.LocalUriFetcher;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UriInputStreamFetcher extends LocalUriFetcher<Object> {

    /**
     * loadResource and close must stay paired, because close casts the data back to
     * InputStream.
     */
    @Override
    protected Object loadResource(Uri uri, ContentResolver resolver) throws FileNotFoundException {
        return openInputStream(uri, resolver);
    }

    @Override
    protected void close(Object data) throws IOException {
        closeStream((InputStream) data);
    }

    public UriInputStreamFetcher(Context context, Uri uri) {
        super(context, uri);
    }

    protected InputStream openInputStream(Uri uri, ContentResolver resolver) throws FileNotFoundException {
        // A URI that cannot be opened raises FileNotFoundException, which passes out of
        // loadResource.
        return resolver.openInputStream(uri);
    }

    protected void closeStream(InputStream data) throws IOException {
        data.close();
    }
}
