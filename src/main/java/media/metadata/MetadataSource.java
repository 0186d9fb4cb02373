package media.metadata;

import java.io.IOException;
import java.io.InputStream;

/**
 * A named input that can be opened as a stream and may also have a local file path.
 */
public interface MetadataSource {
    
    String getName();
    
    InputStream openStream() throws IOException;
    
    long getSize();

    /**
     * Returns the path if a local file, otherwise null.
     */
    String getPath();
    
}
