/*
 * Carries a signed content descriptor and a KeyKey, each optional, and routes by a partitioning
 * key derived from the descriptor. Both fields are encoded after the inherited header as a
 * presence byte plus payload, descriptor first, and are decoded in the same order. setFlag can
 * attach a boolean wrapped in a BooleanMessage.
 */
package messages5;

import chunk.SignedChunk;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.KeyKey;
import listeners.FragmentedDescriptorListener;

import java.nio.ByteBuffer;

public class FragmentedDescriptorMessage extends BaseMessage implements FragmentedDescriptorListener
{
    private SignedChunk contentDescriptor;
    private KeyKey keyKey;
    private BooleanMessage flagHolder;
    
    public FragmentedDescriptorMessage(final SignedChunk contentDescriptor, final KeyKey keyKey) {
        this.contentDescriptor = contentDescriptor;
        this.keyKey = keyKey;
    }
    
    @Override
    public byte getType() {
        return 44;
    }
    
    /**
     * Each call replaces the previous holder with a fresh BooleanMessage.
     */
    public void setFlag(final boolean b) {
        this.flagHolder = new BooleanMessage(b);
    }
    
    /**
     * A new PartitioningKey is built from contentDescriptor on every call rather than cached.
     */
    @Override
    public PartitioningKey getPartitioningKey() {
        return new PartitioningKey(this.contentDescriptor);
    }
    
    public FragmentedDescriptorMessage(final ByteBuffer byteBuffer) {
        super(byteBuffer);
        assert byteBuffer != null;
        if (byteBuffer.get() == 0) {
            this.contentDescriptor = null;
        }
        else {
            this.contentDescriptor = SignedChunk.read(byteBuffer);
        }
        // The second presence byte is read only after SignedChunk.read has consumed the
        // descriptor's bytes; if that read left the position anywhere else, this byte and the
        // KeyKey would be read from the wrong place.
        if (byteBuffer.get() == 0) {
            this.keyKey = null;
        }
        else {
            this.keyKey = KeyKey.createFromData(byteBuffer);
        }
    }
    
    @Override
    public void toBytes(final ByteBuffer byteBuffer) {
        super.toBytes(byteBuffer);
        assert byteBuffer != null;
        if (this.contentDescriptor == null) {
            byteBuffer.put((byte)0);
        }
        else {
            byteBuffer.put((byte)1);
            this.contentDescriptor.toBytes(byteBuffer);
        }
        if (this.keyKey == null) {
            byteBuffer.put((byte)0);
        }
        else {
            byteBuffer.put((byte)1);
            this.keyKey.toBytes(byteBuffer);
        }
    }
    
    @Override
    public String toString() {
        final String string = super.toString();
        final String str2 = String.valueOf(string) + "\t\tfragmentedcontentdescriptor1: " + this.contentDescriptor + "\n";
        return String.valueOf(str2) + "\t\tkeykey2: " + this.keyKey + "\n";
    }
}
