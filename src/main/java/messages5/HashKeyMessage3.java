/*
 * Encodes one optional hash key as a message of type 0 and exposes it as a PartitioningKey through
 * getResult. The key is written as a presence byte followed by its own encoding, and the buffer
 * constructor reads it back the same way.
 */
package messages5;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import fragments.FragmentList;
import handlers.HashKeyHandler;
import java.nio.ByteBuffer;

public class HashKeyMessage3 extends BaseMessage implements HashKeyHandler {

    private HashKey hashKey;

    private FragmentMessage fragment;

    @Override
    public byte getType() {
        return 0;
    }

    /**
     * Wraps the given list in a new FragmentMessage, replacing any earlier one. This field is not
     * part of the encoding.
     */
    public void setFragment(FragmentList list) {
        fragment = new FragmentMessage(list);
    }

    @Override
    public PartitioningKey getResult() {
        return new PartitioningKey(hashKey);
    }

    public HashKeyMessage3(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if (buffer.get() == 0) {
            hashKey = null;
        } else {
            hashKey = HashKey.createFromData(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (hashKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            hashKey.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String s = super.toString();
        s += "\t\thashkey1: " + hashKey + "\n";
        return s;
    }
}
