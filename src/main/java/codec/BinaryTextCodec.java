/*
 * Contract for writing a byte range as text and decoding text back to bytes.
 */
package codec;

import java.io.IOException;
import java.io.OutputStream;

public interface BinaryTextCodec {
    public int encode(byte[] inbuffer, int inoffset, int inlength, OutputStream outStream) throws IOException;
    public int decode(String s, OutputStream outputStream) throws IOException;
}
