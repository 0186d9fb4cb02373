/*
 * A DataChunk carries its bytes inline after the Chunk header, either in the small form (type 1),
 * which stores only a short length and data, or in the medium form (type 4), which first stores a
 * declared short size. A chunk built from a SymmetricKey is keyless and holds encrypted bytes,
 * with its hash key computed over the ciphertext. A chunk built from a FileNode keeps the node's
 * data as given.
 */
package chunk;

import app.content.FileNode;
import app.job.ElementKeyPair;
import fragments.FragmentList;
import crypto.CryptoSettings;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.security.KeyedDigest;
import com.lanladex.domain.meta.transactions.helper.TransactionTaskRunner;
import cipher.SymmetricKey;

import java.nio.ByteBuffer;

public class DataChunk extends Chunk {
    // -1 for small data chunks, which take their size from the data
    private short declaredSize;
    private byte[] data;

    public DataChunk(SymmetricKey key, byte[] content) {
        assert content.length <= Short.MAX_VALUE;
        // The declared size is the plaintext length while data holds the encrypted bytes, so
        // getSize reports the plaintext size.
        declaredSize = (short) content.length;
        data = key.encrypt(ByteBuffer.wrap(content), new int[]{13}).array();
        // Allowed by setHashKey's assertion, since this constructor leaves flags at 0 and the
        // chunk is keyless.
        setHashKey(KeyedDigest.computeHashKey(CryptoSettings.DIGEST_KEY, data));
    }

    public DataChunk(ByteBuffer buff, boolean medium) {
        super(buff);
        // The small form stores no declared size; -1 makes getSize and getType fall back to the
        // data length and type 1.
        declaredSize = medium ? buff.getShort() : -1;
        // The length is a signed short, so at most 32767 bytes, the limit toBytes asserts.
        int length = buff.getShort();
        data = new byte[length];
        buff.get(data);
    }

    public DataChunk(FileNode node) {
        super(node, true);
        this.data = node.getData();
        declaredSize = (short) this.data.length;
    }

    @Override
    public boolean isMarked() {
        return true;
    }

    public void clearData() {
        // After clearing, a small chunk's getSize drops to 0, while a medium one still reports its
        // declared size.
        if (data.length > 0)
            data = new byte[0];
    }

    @Override
    public long getSize() {
        return declaredSize == -1 ? data.length : declaredSize;
    }

    public byte[] getData(SymmetricKey key) {
        // Keyless chunks hold ciphertext and need a type 2 key to decrypt; keyed chunks hold raw
        // data and expect a type 1 key.
        if (isKeyless()) {
            assert key.getType() == 2;
            return key.decrypt(ByteBuffer.wrap(data), new int[]{13}).array();
        } else {
            assert key.getType() == 1;
            return data;
        }
    }

    @Override
    public byte getType() {
        return declaredSize == -1 ? (byte) 1 : (byte) 4;
    }

    @Override
    public void toBytes(ByteBuffer buff) {
        super.toBytes(buff);
        // Written order is header, declared size (medium only), length, data, matching the buffer
        // constructor.
        if (getType() == 4)
            buff.putShort(declaredSize);
        assert data.length <= Short.MAX_VALUE;
        buff.putShort((short) data.length);
        buff.put(data);
    }

    @Override
    public FragmentList process(ElementKeyPair ekeyPair, AbstractSignedMessage message) {
        return null;
    }

    @Override
    public void applyTo(TransactionTaskRunner helper, KeyKey keys) {
        // Reports the result at once with true, making no remote call, unlike the plain and signed
        // chunk types.
        helper.addResult(this, true);
    }

}
