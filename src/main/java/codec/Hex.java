package codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Static hex conversion through HexCodec.
 */
public class Hex {
    private static final HexCodec codec = new HexCodec();

    /**
     * @return the bytes of a hex string; whitespace between digits is skipped
     */
    public static byte[] decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() / 2);
        try {
            codec.decode(s, out);
        } catch (IOException e) {
            throw new IllegalArgumentException("invalid hex: " + e.getMessage(), e);
        }
        return out.toByteArray();
    }
}
