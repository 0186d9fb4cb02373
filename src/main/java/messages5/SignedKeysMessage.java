/*
 * Carries a start signature, an array of HashKeys, an array of KeyKeys and an end signature, each
 * optional, written after the inherited header in exactly that order. Each signature is a presence
 * byte plus the signed message; each array is a presence byte, an element count, then the elements
 * back to back. The ByteBuffer constructor mirrors toBytes step for step, so changing the order on
 * one side breaks decoding. It reports PartitioningKey.ZERO and, as a SignedKeysListener, can
 * store a KeyOffsetList wrapped in QuotaAdjustmentsMessage2.
 */
package messages5;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import app.upload.KeyOffsetList;
import listeners.SignedKeysListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SignedKeysMessage extends BaseMessage implements SignedKeysListener
{
    private HashKey[] hashKeys;
    private KeyKey[] keyKeys;
    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;
    private QuotaAdjustmentsMessage2 context;
    
    @Override
    public byte getType() {
        return 46;
    }
    
    /**
     * Each call wraps the list in a new QuotaAdjustmentsMessage2, replacing the previous context.
     */
    public void onFileRemoved(final KeyOffsetList context) {
        this.context = new QuotaAdjustmentsMessage2(context);
    }
    
    @Override
    public PartitioningKey getPartitioningKey() {
        return PartitioningKey.ZERO;
    }
    
    public SignedKeysMessage(final ByteBuffer byteBuffer) {
        super(byteBuffer);
        assert byteBuffer != null;
        if (byteBuffer.get() == 0) {
            this.startSignature = null;
        }
        else {
            this.startSignature = AbstractSignedMessage.readMessage(byteBuffer);
        }
        // The test is written the other way round from the signature reads (nonzero means
        // present), but the byte means the same thing: 0 is null.
        if (byteBuffer.get() != 0) {
            final int compactInt = BufferCodec.readCompactInt(byteBuffer);
            // A negative count, or one larger than the bytes still in the buffer, is rejected
            // before the array is allocated. A corrupted count such as 1000000 with 40 bytes left
            // therefore throws BufferUnderflowException instead of creating a huge array.
            if (compactInt < 0 || compactInt > byteBuffer.remaining()) {
                throw new BufferUnderflowException();
            }
            this.hashKeys = new HashKey[compactInt];
            for (int i = 0; i < compactInt; ++i) {
                this.hashKeys[i] = HashKey.createFromData(byteBuffer);
            }
        }
        else {
            this.hashKeys = null;
        }
        if (byteBuffer.get() != 0) {
            final int compactInt2 = BufferCodec.readCompactInt(byteBuffer);
            if (compactInt2 < 0 || compactInt2 > byteBuffer.remaining()) {
                throw new BufferUnderflowException();
            }
            this.keyKeys = new KeyKey[compactInt2];
            for (int i = 0; i < compactInt2; ++i) {
                this.keyKeys[i] = KeyKey.createFromData(byteBuffer);
            }
        }
        else {
            this.keyKeys = null;
        }
        if (byteBuffer.get() == 0) {
            this.endSignature = null;
        }
        else {
            this.endSignature = AbstractSignedMessage.readMessage(byteBuffer);
        }
    }
    
    @Override
    public void toBytes(final ByteBuffer byteBuffer) {
        super.toBytes(byteBuffer);
        assert byteBuffer != null;
        if (this.startSignature == null) {
            byteBuffer.put((byte)0);
        }
        else {
            byteBuffer.put((byte)1);
            this.startSignature.toBytes(byteBuffer);
        }
        // An empty array is still written with presence 1 and count 0, so it decodes to a
        // zero-length array rather than null. Every element must be non-null, because toBytes is
        // called on each one.
        if (this.hashKeys != null) {
            byteBuffer.put((byte)1);
            BufferCodec.putVarInt(this.hashKeys.length, byteBuffer);
            for (final HashKey key : this.hashKeys) {
                key.toBytes(byteBuffer);
            }
        }
        else {
            byteBuffer.put((byte)0);
        }
        if (this.keyKeys != null) {
            byteBuffer.put((byte)1);
            BufferCodec.putVarInt(this.keyKeys.length, byteBuffer);
            for (final KeyKey key2 : this.keyKeys) {
                key2.toBytes(byteBuffer);
            }
        }
        else {
            byteBuffer.put((byte)0);
        }
        if (this.endSignature == null) {
            byteBuffer.put((byte)0);
        }
        else {
            byteBuffer.put((byte)1);
            this.endSignature.toBytes(byteBuffer);
        }
    }
    
    @Override
    public String toString() {
        String string = super.toString();
        String str2 = String.valueOf(string) + "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
        // Null arrays print nothing, not even a header line; a two-element HashKey array adds a
        // HashKey[2] line and one indented line per key.
        if (this.hashKeys != null) {
            str2 = String.valueOf(str2) + "\t\tHashKey[" + this.hashKeys.length + "]:\n";
            for (final HashKey key : this.hashKeys) {
                str2 = String.valueOf(str2) + "\t\t\tvar4: " + key + "\n";
            }
        }
        if (this.keyKeys != null) {
            str2 = String.valueOf(str2) + "\t\tKeyKey[" + this.keyKeys.length + "]:\n";
            for (final KeyKey key2 : this.keyKeys) {
                str2 = String.valueOf(str2) + "\t\t\tvar5: " + key2 + "\n";
            }
        }
        return String.valueOf(str2) + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
    }
}
