/*
 * Reads and writes a device record framed by optional start and end signatures, in the order start
 * signature, record, end signature, each behind a presence byte. The record is read back through
 * the shared serialization manager and cast, while writing calls the record's own toBytes. onReset
 * stores a new EmptyMessage in extraData, and getResult always throws.
 */
package messages3;

import app.sync.DeviceRecord;
import app.identity.rpc.ResetListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import java.nio.ByteBuffer;

public class GlobalPreferencesMessage extends AbstractMessage implements ResetListener {

    private DeviceRecord globalPreferences;

    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;

    private EmptyMessage extraData;

    /**
     * Clones the signature once and uses that single clone for both ends, so a message built here
     * writes the same signature before and after the record. userAccountRecord must not be null,
     * because clone is called on it.
     */
    public GlobalPreferencesMessage(DeviceRecord accountsList, AbstractSignedMessage userAccountRecord) {

        this.globalPreferences = accountsList;
        this.startSignature = userAccountRecord.clone();
        this.endSignature = this.startSignature;
    }

    @Override
    public byte getType() {
        return 26;
    }

    @Override
    public void onReset() {
        this.extraData = new EmptyMessage();
    }

    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }

    public GlobalPreferencesMessage(ByteBuffer buffer) {

        super(buffer);
        assert (buffer != null);

        if (buffer.get() == 0) {
            this.startSignature = null;
        } else {
            this.startSignature = AbstractSignedMessage.readMessage(buffer);
        }

        if (buffer.get() == 0) {
            this.globalPreferences = null;
        } else {
            // The cast throws ClassCastException if the serialized object is not a DeviceRecord.
            this.globalPreferences = (DeviceRecord) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
        }

        if (buffer.get() == 0) {
            this.endSignature = null;
        } else {
            this.endSignature = AbstractSignedMessage.readMessage(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {

        super.toBytes(buffer);
        assert (buffer != null);

        // The start signature comes first to match the read order in the buffer constructor, and
        // changing the order here without changing it there breaks parsing.
        if (this.startSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.startSignature.toBytes(buffer);
        }

        if (this.globalPreferences == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.globalPreferences.toBytes(buffer);
        }

        if (this.endSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.endSignature.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String base = super.toString();
        String out = base + "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
        out = out + "\t\tglobaluserpreferences1: " + this.globalPreferences + "\n";
        out = out + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
        return out;
    }
}
