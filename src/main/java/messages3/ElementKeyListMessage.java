/*
 * Carries an array of element keys and a machine id between a start and an end signature, and
 * converts them to and from a ByteBuffer. The field-by-field constructor clones the given
 * signature once and stores that clone in both signature fields. The buffer constructor reads each
 * signature on its own, so after decoding the two may differ. Every field is written as a 0/1
 * presence byte followed by its data when present. The buffer constructor must read the fields in
 * exactly the order toBytes writes them: start signature, keys, machine id, end signature.
 */
package messages3;

import app.identity.rpc.CertificateGrantListener;
import app.sync.BlockListMessage;
import app.sync.DeviceRecord;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.relation.PendingList;
import com.lanladex.domain.identity.users.Quota;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyListMessage extends AbstractMessage implements
        CertificateGrantListener {

    private ElementKey[] elementKeys;
    private MachineId machineId;
    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;
    /**
     * Set only by onCertificateGrant. toBytes and the buffer constructor leave it out, so it does
     * not survive a round trip through bytes.
     */
    private UserInfoMessage pendingShare;

    public ElementKeyListMessage(ElementKey[] elementKeys,
                                 MachineId machineId, AbstractSignedMessage signatureGenerator) {
        this.elementKeys = elementKeys;
        this.machineId = machineId;
        // The generator itself is not stored. Both signature fields refer to the object that
        // clone() returned, so a change made through one is seen through the other.
        startSignature = signatureGenerator.clone();
        endSignature = startSignature;
    }

    @Override
    public byte getType() {
        return 66;
    }

    public void onCertificateGrant(UserCertificate certificate, Quota quota,
                                   PendingList[] pendingShares, BlockListMessage systemBlocks,
                                   DeviceRecord thisDevice) {
        // Each call builds a new UserInfoMessage from the callback arguments and replaces any
        // earlier one.
        pendingShare = new UserInfoMessage(certificate, quota, pendingShares,
                systemBlocks, thisDevice);
    }

    @Override
    public PartitioningKey getResult() {
        // This message yields no PartitioningKey, and any call throws NotPossibleException.
        throw new NotPossibleException();
    }

    public ElementKeyListMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // A zero byte means the start signature was null when written. Any other value means its
        // data follows.
        if (buffer.get() == 0) {
            startSignature = null;
        } else {
            startSignature = AbstractSignedMessage.readMessage(buffer);
        }
        if (buffer.get() != 0) {
            int elementKeysSize = BufferCodec.readCompactInt(buffer);
            // Rejects a negative count, and any count larger than the bytes left, before the array
            // is allocated. For example, a count of 5000 with 200 bytes remaining throws
            // BufferUnderflowException rather than allocating 5000 slots.
            if (elementKeysSize < 0 || elementKeysSize > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            elementKeys = new ElementKey[elementKeysSize];
            for (int i = 0; i < elementKeysSize; ++i) {
                // Each createFromData call consumes one key's bytes, so the keys come back in the
                // order toBytes wrote them.
                elementKeys[i] = ElementKey.createFromData(buffer);
            }
        } else {
            elementKeys = null;
        }
        if (buffer.get() == 0) {
            machineId = null;
        } else {
            machineId = MachineId.createFromData(buffer);
        }
        if (buffer.get() == 0) {
            endSignature = null;
        } else {
            endSignature = AbstractSignedMessage.readMessage(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (startSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            startSignature.toBytes(buffer);
        }
        // Worked example: two keys with a non-null machine id and signatures give 1, start
        // signature, 1, count 2, key, key, 1, machine id, 1, end signature. An empty array still
        // writes flag 1 and a count of 0, which reads back as an empty array, not null.
        if (elementKeys != null) {
            buffer.put((byte) 1);
            BufferCodec.putVarInt(elementKeys.length, buffer);
            for (ElementKey elem : elementKeys) {
                elem.toBytes(buffer);
            }
        } else {
            buffer.put((byte) 0);
        }
        if (machineId == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            machineId.toBytes(buffer);
        }
        if (endSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            endSignature.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        // Debug text with one tab-indented line per field. The keys are listed under a header
        // giving their count, and a null key array prints no key lines.
        String buffer = super.toString();
        buffer += "\t\taaaSignatureStartMarker: " + startSignature + "\n";
        if (elementKeys != null) {
            buffer += "\t\tElementKey[" + elementKeys.length + "]:\n";
            for (ElementKey elementKeysItem : elementKeys) {
                buffer += "\t\t\tvar2: " + elementKeysItem + "\n";
            }
        }
        buffer += "\t\tmachineid2: " + machineId + "\n";
        buffer += "\t\tzzzSignatureEndMarker: " + endSignature + "\n";
        return buffer;
    }
}
