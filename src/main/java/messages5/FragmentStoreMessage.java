/*
 * Carries a fragment list, a long and fragmentation parameters as a message of type 41, and on
 * dispatch hands all three to FragmentStoreHandler.storeFragment. Serialisation writes the two
 * optional objects, each behind a presence byte, and then the long, which has no presence byte
 * because a primitive cannot be null. The buffer constructor must read the fields in exactly that
 * order.
 */
package messages5;

import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.tools.BufferCodec;
import fragments.FragmentList;
import handlers.FragmentStoreHandler;
import java.nio.ByteBuffer;
import message.ProtocolMessage;

public class FragmentStoreMessage extends ProtocolMessage {

    private FragmentList fragmentArray;

    private long longValue;

    private FragmentationParameters fragmentationParameters;

    public FragmentStoreMessage(FragmentList fragmentArray, long longValue, FragmentationParameters fragmentationParameters) {
        this.fragmentArray = fragmentArray;
        this.longValue = longValue;
        this.fragmentationParameters = fragmentationParameters;
    }

    @Override
    public void dispatch(Object o) {
        FragmentStoreHandler h = (FragmentStoreHandler) o;
        h.storeFragment(fragmentArray, longValue, fragmentationParameters);
    }

    @Override
    public byte getType() {
        return 41;
    }

    /**
     * The wire order is list, parameters, long, which differs from the order of the other
     * constructor's arguments. Changing only one side of the encoding shifts every later field.
     */
    public FragmentStoreMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if (buffer.get() == 0) {
            fragmentArray = null;
        } else {
            fragmentArray = FragmentList.read(buffer);
        }
        if (buffer.get() == 0) {
            fragmentationParameters = null;
        } else {
            fragmentationParameters = FragmentationParameters.readFrom(buffer);
        }
        longValue = BufferCodec.readLong(buffer);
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
        if (fragmentationParameters == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            fragmentationParameters.toBytes(buffer);
        }
        // The long always occupies the tail of the encoding, whichever optional fields were
        // present.
        BufferCodec.putLong(longValue, buffer);
    }

    @Override
    public String toString() {
        String s = super.toString();
        s += "\t\tfragmentarray0: " + fragmentArray + "\n";
        s += "\t\tfragmentationparameters2: " + fragmentationParameters + "\n";
        s += "\t\tlong1: " + longValue + "\n";
        return s;
    }
}
