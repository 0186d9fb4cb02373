/*
 * Routes by a HashKey, and its body is a presence byte plus the key's bytes after the inherited
 * header. It also acts as a FragmentArrayStoreListener: a fragment list delivered to it is wrapped
 * in a new FragmentArrayStoreMessage and kept in a field.
 */
package messages5;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import fragments.FragmentList;
import listeners.FragmentArrayStoreListener;

import java.nio.ByteBuffer;

public class HashedFragmentMessage extends BaseMessage implements FragmentArrayStoreListener
{
    private HashKey hashKey;
    private FragmentArrayStoreMessage fragmentArrayHolder;
    
    @Override
    public byte getType() {
        return 24;
    }
    
    /**
     * Each call replaces the stored holder; a null list is wrapped as given.
     */
    public void onFragmentArrayStore(final FragmentList fragmentArray) {
        this.fragmentArrayHolder = new FragmentArrayStoreMessage(fragmentArray);
    }
    
    /**
     * The routing key comes straight from hashKey.
     */
    @Override
    public PartitioningKey getPartitioningKey() {
        return new PartitioningKey(this.hashKey);
    }
    
    public HashedFragmentMessage(final ByteBuffer byteBuffer) {
        super(byteBuffer);
        assert byteBuffer != null;
        if (byteBuffer.get() == 0) {
            this.hashKey = null;
        }
        else {
            this.hashKey = HashKey.createFromData(byteBuffer);
        }
    }
    
    @Override
    public void toBytes(final ByteBuffer byteBuffer) {
        super.toBytes(byteBuffer);
        assert byteBuffer != null;
        // A null hashKey is written as a single 0 and read back as null.
        if (this.hashKey == null) {
            byteBuffer.put((byte)0);
        }
        else {
            byteBuffer.put((byte)1);
            this.hashKey.toBytes(byteBuffer);
        }
    }
    
    @Override
    public String toString() {
        final String string = super.toString();
        return String.valueOf(string) + "\t\thashkey1: " + this.hashKey + "\n";
    }
}
