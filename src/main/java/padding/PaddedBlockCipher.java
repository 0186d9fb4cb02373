package padding;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

/**
 * A buffered block cipher that pads the last block with PKCS7 padding.
 */
public class PaddedBlockCipher extends PaddedBufferedBlockCipher {
    public PaddedBlockCipher(BlockCipher cipher) {
        super(cipher, new Pkcs7Padding());
    }
}
