/*
 * Carries a FragmentList together with a boolean and delivers both to a FragmentArrayFlagListener.
 * On the wire the inherited header comes first, then the flag, then a presence byte and the
 * optional list. The ByteBuffer constructor and toBytes must keep exactly this order, since the
 * fields carry no tags.
 */
package messages5;

import fragments.FragmentList;
import listeners.FragmentArrayFlagListener;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class FragmentArrayFlagMessage extends ProtocolMessage
{
    private FragmentList fragmentArray;
    private boolean flag;
    
    public FragmentArrayFlagMessage(final FragmentList fragmentArray, final boolean flag) {
        this.fragmentArray = fragmentArray;
        this.flag = flag;
    }
    
    @Override
    public void dispatch(final Object arg) {
        ((FragmentArrayFlagListener)arg).onFragmentArrayFlag(this.fragmentArray, this.flag);
    }
    
    @Override
    public byte getType() {
        return 33;
    }
    
    public FragmentArrayFlagMessage(final ByteBuffer byteBuffer) {
        super(byteBuffer);
        assert byteBuffer != null;
        // The flag comes before the list's presence byte here, unlike the single-list messages,
        // where the presence byte follows the header directly.
        this.flag = BufferCodec.readBoolean(byteBuffer);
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
        BufferCodec.putBoolean(this.flag, byteBuffer);
        // A null list costs one byte: for flag true and no list, the body after the header is the
        // boolean's encoding followed by a single 0.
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
        final String str2 = String.valueOf(string) + "\t\tboolean1: " + this.flag + "\n";
        return String.valueOf(str2) + "\t\tfragmentarray0: " + this.fragmentArray + "\n";
    }
}
