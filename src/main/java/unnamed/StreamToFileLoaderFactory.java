/*
 * Glide load provider from InputStream to File. Cached files are decoded with FileDecoder, source
 * streams are written to cache with StreamEncoder, and decoded results are not encoded again.
 * Decoding a File straight from a stream always throws, so loads through this provider rely on the
 * cache decoder or on a decoder the caller supplies.
 */
package unnamed;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.NullResourceEncoder;
import com.bumptech.glide.load.resource.file.FileDecoder;
import com.bumptech.glide.provider.DataLoadProvider;

import java.io.File;
import java.io.InputStream;

public class StreamToFileLoaderFactory implements DataLoadProvider<InputStream, File> {
    /**
     * Holds no state, so one static instance is shared.
     */
    private static final StreamFileDecoder DECODER = new StreamFileDecoder();

    private final ResourceDecoder<File, File> fileLoader = new FileDecoder();
    private final Encoder<InputStream> streamEncoder = new StreamEncoder();

    @Override
    public ResourceDecoder<File, File> getCacheDecoder() {
        return fileLoader;
    }

    @Override
    public ResourceDecoder<InputStream, File> getSourceDecoder() {
        return DECODER;
    }

    @Override
    public Encoder<InputStream> getSourceEncoder() {
        return streamEncoder;
    }

    @Override
    public ResourceEncoder<File> getEncoder() {
        // The null encoder writes nothing for the decoded File.
        return NullResourceEncoder.get();
    }

    /**
     * Throws in an attempt to decode a File from an InputStream.
     */
    private static class StreamFileDecoder implements ResourceDecoder<InputStream, File> {

        @Override
        public Resource<File> decode(InputStream source, int width, int height) {
            // Throwing Error rather than Exception means handlers that catch only Exception do not
            // catch it.
            throw new Error("You cannot decode a File from an InputStream by default, "
                    + "try either #diskCacheStratey(DiskCacheStrategy.SOURCE) to avoid this call "
                    + "or #decoder(ResourceDecoder) to replace this Decoder");
        }

        @Override
        public String getId() {
            // Returns an empty id for this decoder.
            return "";
        }
    }
}
