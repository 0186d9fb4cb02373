/*
 * Type-76 message whose byte form, after the superclass's part, is one presence byte and, if that
 * byte is set, a parsed Message. As a HashListener it also stores incoming key arrays through
 * onHashes, and the byte form leaves these out.
 */
package messages3;

import app.contacts.Message;
import app.identity.rpc.HashListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;

import java.nio.ByteBuffer;

public class ContactInfoMessage2
        extends AbstractMessage
        implements HashListener {
    private Message contactInfo;

    private ElementKeyArrayMessage keyList;

    @Override
    public byte getType() {
        return 76;
    }

    /**
     * Each call replaces the earlier wrapper with a new one built from the given array.
     */
    public void onHashes(ElementKey[] result) {
        keyList = new ElementKeyArrayMessage(result);
    }

    @Override
    public PartitioningKey getPartitioningKey() {
        throw new NotPossibleException();
    }

    public ContactInfoMessage2(ByteBuffer in) {
        super(in);
        assert in != null;
        // Reading treats 0 as absent and any other byte as present, while toBytes writes only 0 or
        // 1.
        if (in.get() == 0) {
            contactInfo = null;
        } else {
            contactInfo = Message.parse(in);
        }
    }

    @Override
    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
        if (contactInfo == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            contactInfo.toBytes(out);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\tcontactinfo1: " + contactInfo + "\n";
        return result;
    }

}
