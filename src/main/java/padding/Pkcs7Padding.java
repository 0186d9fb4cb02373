/*
 * Pads a block in PKCS7 style and counts the padding back. addPadding fills every byte from inOff
 * to the end with the pad length, and padCount reads the last byte and checks that this many
 * trailing bytes all equal it.
 */
package padding;

import java.security.SecureRandom;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class Pkcs7Padding implements BlockPadding {
    public void init(SecureRandom random) {
    }

    public String getPaddingName() {
        return "PKCS7";
    }

    /**
     * add the pad bytes to the passed in block, returning the
     * number of bytes added.
     */
    public int addPadding(byte[] in, int inOff) {
        // The pad length is the space left in the block. For a 16-byte block with inOff 13 it is
        // 3, so bytes 13 to 15 become 3 and 3 is returned.
        byte code = (byte) (in.length - inOff);

        while (inOff < in.length) {
            in[inOff] = code;
            inOff++;
        }

        return code;
    }

    public int padCount(byte[] in) throws InvalidCipherTextException {
        int count = in[in.length - 1] & 0xff;

        // A zero count, or one longer than the block, cannot be valid padding.
        if (count == 0 || count > in.length)
            throw new InvalidCipherTextException("pad block corrupted");

        for (int i = 1; i <= count; i++) {
            if (in[in.length - i] != count)
                throw new InvalidCipherTextException("pad block corrupted");
        }

        return count;
    }
}
