/*
 * Carries one optional FragmentList as a message of type 11, and dispatch hands it to a
 * FragmentArrayHandler through onFragmentArray. The list is written as a presence byte followed by
 * its own encoding, and the buffer constructor reads it back in the same form.
 */
package messages5;

import fragments.FragmentList;
import handlers.FragmentArrayHandler;
import java.nio.ByteBuffer;
import message.ProtocolMessage;

public class FragmentArrayMessage extends ProtocolMessage {

    private FragmentList fragmentArray;

    public FragmentArrayMessage(FragmentList fragmentArray) {
        this.fragmentArray = fragmentArray;
    }

    @Override
    public void dispatch(Object o) {
        FragmentArrayHandler h = (FragmentArrayHandler) o;
        // The list is passed on as held, including null when it was absent on the wire.
        h.onFragmentArray(fragmentArray);
    }

    @Override
    public byte getType() {
        return 11;
    }

    public FragmentArrayMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // A 0 byte means no list was sent; any other value means FragmentList.read follows.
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
