/*
 * Type-72 message carrying one optional ElementKey, encoded after the superclass's part as a
 * presence byte plus the key's own bytes. As a UserRemovedListener it wraps a removed user's Quota
 * in a UserQuotaMessage field, which is not part of the byte form.
 */
package messages3;

import app.identity.rpc.UserRemovedListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.domain.identity.users.Quota;

import java.nio.ByteBuffer;

public class ElementKeyMessage extends AbstractMessage implements
        UserRemovedListener {
    private ElementKey elementKey;

    private UserQuotaMessage profile;

    @Override
    public byte getType() {
        return 72;
    }

    public void onUserRemoved(Quota user) {
        this.profile = new UserQuotaMessage(user);
    }

    @Override
    public PartitioningKey getPartitioningKey() {
        // Always throws, so this message cannot be routed by partitioning key.
        throw new NotPossibleException();
    }

    public ElementKeyMessage(ByteBuffer in) {
        super(in);
        assert in != null;
        if (in.get() == 0) {
            elementKey = null;
        } else {
            elementKey = ElementKey.createFromData(in);
        }
    }

    @Override
    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
        // A null key costs one byte (0), and a present one is 1 followed by ElementKey.toBytes;
        // the reading constructor mirrors both cases.
        if (elementKey == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            elementKey.toBytes(out);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\telementkey1: " + elementKey + "\n";
        return result;
    }

}
