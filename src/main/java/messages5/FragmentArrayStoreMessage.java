/*
 * Carries a FragmentList to a FragmentArrayStoreListener's onFragmentArrayStore, and
 * HashedFragmentMessage builds instances of it from the lists it receives. Encoding is the
 * inherited header, a presence byte, then the list.
 */
package messages5;

import fragments.FragmentList;
import listeners.FragmentArrayStoreListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class FragmentArrayStoreMessage extends ProtocolMessage
{
    private FragmentList fragmentArray;
    
    public FragmentArrayStoreMessage(final FragmentList fragmentArray) {
        this.fragmentArray = fragmentArray;
    }
    
    @Override
    public void dispatch(final Object arg) {
        ((FragmentArrayStoreListener)arg).onFragmentArrayStore(this.fragmentArray);
    }
    
    @Override
    public byte getType() {
        return 25;
    }
    
    /**
     * Builds the message from received bytes; the other constructor takes a list directly.
     */
    public FragmentArrayStoreMessage(final ByteBuffer byteBuffer) {
        super(byteBuffer);
        assert byteBuffer != null;
        if (byteBuffer.get() == 0) {
            this.fragmentArray = null;
        }
        else {
            this.fragmentArray = FragmentList.readFrom(byteBuffer);
        }
    }
    
    @Override
    public void toBytes(final ByteBuffer byteBuffer) {
        super.toBytes(byteBuffer);
        assert byteBuffer != null;
        // A null list round-trips as a single 0 byte and comes back as null.
        if (this.fragmentArray == null) {
            byteBuffer.put((byte)0);
        }
        else {
            byteBuffer.put((byte)1);
            this.fragmentArray.toBytes(byteBuffer);
        }
    }
    
    @Override
    public String toString() {
        final String string = super.toString();
        return String.valueOf(string) + "\t\tfragmentarray0: " + this.fragmentArray + "\n";
    }
}
