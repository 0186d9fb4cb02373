/*
 * A RecipientMessage carrying an optional BatchAction, an array of ElementStampTupel and an owner
 * key. After the RecipientMessage fields it writes a presence byte with the action if there is
 * one, then the array length and each tuple, then the owner. The buffer constructor reads these
 * back in the same order, so any change on one side must be mirrored on the other.
 */
package app.message2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;
import com.lanladex.domain.notifications.data.BatchAction;

import java.nio.ByteBuffer;

public class StampsMessage extends RecipientMessage {

    private ElementStampTupel[] stamps;
    private ElementKey owner;
    private BatchAction action;

    public StampsMessage(ElementKey sender, ElementKey recipient, ElementKey owner, ElementStampTupel[] tupels,
            BatchAction action) {
        super(recipient, sender);
        this.stamps = tupels;
        this.owner = owner;
        this.action = action;
    }

    /**
     * @return the stamps
     */
    public ElementStampTupel[] getStamps() {
        return stamps;
    }

    /**
     * @return the owner
     */
    public ElementKey getOwner() {
        return owner;
    }

    @Override
    public byte getType() {
        return (byte) 0xA3;
    }

    public StampsMessage(ByteBuffer input) {
        super(input);
        assert input != null;
        // Zero means there is no action; any other byte means a BatchAction follows.
        if (input.get() == 0) {
            action = null;
        } else {
            action = BatchAction.readBatch(input);
        }
        final int counter = BufferCodec.readCompactInt(input);
        // Limits the count to the number of unread bytes, so a corrupt count cannot allocate a
        // huge array; for example, a count of 500 with 100 bytes left throws
        // IllegalArgumentException.
        if (counter < 0 || counter > input.remaining()) {
            throw new IllegalArgumentException("Invalid stamp count: " + counter);
        }
        stamps = new ElementStampTupel[counter];
        for (int index = 0; index < counter; index++) {
            stamps[index] = ElementStampTupel.createFromData(input);
        }
        owner = ElementKey.createFromData(input);
    }

    @Override
    public void toBytes(ByteBuffer output) {
        super.toBytes(output);
        assert output != null;
        if (action == null) {
            output.put((byte) 0);
        } else {
            output.put((byte) 1);
            action.toBytes(output);
        }

        assert this.stamps != null;
        // stamps must be non-null and hold no null entries; an empty array writes a count of 0 and
        // no tuples.
        BufferCodec.putVarInt(this.stamps.length, output);
        for (ElementStampTupel element : this.stamps) {
            assert element != null;
            element.toBytes(output);
        }
        assert owner != null;
        // The owner has no presence byte, so it must be set before writing.
        owner.toBytes(output);
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\taction: " + action + "\n";
        if (stamps != null) {
            result += "\t\tElementStampTupel[" + stamps.length + "]:\n";
            for (ElementStampTupel tupel : stamps) {
                result += "\t\t\tvar2: " + tupel + "\n";
            }
        }
        result += "\t\towner: " + owner + "\n";
        return result;
    }

}
