package transfer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Random-access for a single file.
 */
public class FileByteSource implements ByteSource {

    /**
     * File being read.
     */
    private final File file; 
    
    /**
     * Length of the file in bytes.
     */
    private final int length;

    /**
     * Buffer holding a segment of the file, or {@code null} once closed.
     */
    private byte buffer[] = null;

    /**
     * Random access file being read, or {@code null} once closed.
     */
    private RandomAccessFile raf;

    /**
     * File position of the first byte in the buffer.
     */
    private int bufferStart = 0;

    /**
     * Number of bytes contained in the buffer. In particular, the last segment
     * may be shorter than the buffer.
     */
    private int bufferLength = 0;

    /**
     * Opens the file for reading.
     */
    public FileByteSource(File file) throws FileNotFoundException {
        assert file.length() <= Integer.MAX_VALUE;
        this.file = file;
        this.length = (int) this.file.length();
        assert this.length > 0;
        this.raf = new RandomAccessFile(this.file, "r");
        this.buffer = new byte[65536];
    }

    /**
     * Returns a wrapper around the requested bytes of the internal buffer,
     * refilling the buffer from the file if needed.
     *
     * @param offset first position (inclusive) to be returned
     * @param length number of bytes, at most 65536
     */
    public ByteBuffer slice(int offset, int length) throws IOException {

        int end = offset + length;

        if(length > 65536) {
            assert false;
            throw new IOException("length > buffer size: not supposed to be used like this");
        }

        byte[] buffer = this.buffer;

        if(buffer == null) {
            throw new IOException("closed");
        }

        if(offset < this.bufferStart || end > (this.bufferStart + this.bufferLength)) {
            fillBuffer(offset);
        }

        assert offset >= bufferStart;
        assert end <= bufferStart + bufferLength;

        return ByteBuffer.wrap(buffer, (offset - bufferStart), length);
    }

    /**
     * Reads up to 65536 bytes of the file, starting at offset, into the buffer.
     */
    private void fillBuffer(int offset) throws IOException {
        RandomAccessFile raf = this.raf;
        byte[] buffer = this.buffer;

        if(raf == null || buffer == null) {
            throw new IOException("closed");
        }

        raf.seek(offset);
        this.bufferStart = offset;
        this.bufferLength = Math.min(65536, this.length - offset);
        assert bufferLength > 0;
        raf.read(buffer, 0, this.bufferLength);
    }

    public int getSize() {
        return this.length;
    }
    
    /**
     * Closes the file handle and releases the buffer.
     *
     * @see #delete()
     */
    public void close() throws IOException {
        RandomAccessFile raf = this.raf;

        if(raf != null) {
            this.raf = null;
            this.buffer = null;
            raf.close();
        }
    }

    /**
     * Deletes the backing file. The source must be closed before.
     *
     * @return if the file no longer exists
     */
    public boolean delete() {
        assert this.raf == null;
        boolean success = !this.file.exists() || this.file.delete();

        if(!success) {
            System.out.println("BytesFromFile: failed to delete " + this.file.getAbsolutePath());
        }

        return success;
    }
}
