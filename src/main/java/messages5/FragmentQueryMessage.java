/*
 * Wraps one optional FragmentList as a query message of type 57, and dispatch passes it to
 * FragmentQueryHandler.query. toBytes writes a presence byte and then the list, and the buffer
 * constructor reverses this, leaving the field null when the byte is 0.
 */
package messages5;

import fragments.FragmentList;
import handlers.FragmentQueryHandler;
import java.nio.ByteBuffer;
import message.ProtocolMessage;

public class FragmentQueryMessage extends ProtocolMessage {

    private FragmentList fragmentArray;

    public FragmentQueryMessage(FragmentList fragmentArray) {
        this.fragmentArray = fragmentArray;
    }

    @Override
    public void dispatch(Object o) {
        // A target that does not implement FragmentQueryHandler makes this cast throw
        // ClassCastException.
        FragmentQueryHandler h = (FragmentQueryHandler) o;
        h.query(fragmentArray);
    }

    @Override
    public byte getType() {
        return 57;
    }

    public FragmentQueryMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if (buffer.get() == 0) {
            fragmentArray = null;
        } else {
            fragmentArray = FragmentList.read(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        // A null list serialises as a single 0 byte with nothing after it.
        if (fragmentArray == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            fragmentArray.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String s = super.toString();
        s += "\t\tfragmentarray0: " + fragmentArray + "\n";
        return s;
    }
}
