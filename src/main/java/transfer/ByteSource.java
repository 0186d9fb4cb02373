package transfer;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface ByteSource {
    /**
     * Gets the size of this source in bytes.
     *
     * @return the number of bytes
     */
    int getSize();
    
    /**
     * Slices out exactly the requested bytes.
     * 
     * @param id offset of the first byte
     * @param length the number of bytes
     * @return a buffer holding the requested bytes
     * 
     * @throws IOException if reading fails or the source is closed
     */
    public ByteBuffer slice(int id, int length) throws IOException;
    
    /**
     * Closes the source. After this method no more calls to {@link #slice}
     * will succeed.
     * 
     * @throws IOException
     */
    public void close() throws IOException;
    
    /**
     * Deletes the data backing this source, if any.
     * 
     * @return if the data is gone
     */
    public boolean delete();
}
