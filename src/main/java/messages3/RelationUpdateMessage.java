/*
 * Carries a RelationData update between a start and an end signature, encoded to a ByteBuffer and
 * decoded from one, and also acts as a RelationAddedListener. Instances come only from the buffer
 * constructor. An added relation is wrapped in a RelationMessage and kept in memory; it is not
 * part of the byte form. Each encoded part is a 0/1 presence byte followed by its data, in the
 * order start signature, update, end signature.
 */
package messages3;

import app.identity.rpc.RelationAddedListener;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.relation.RelationData;

import java.nio.ByteBuffer;

public class RelationUpdateMessage extends AbstractMessage implements
        RelationAddedListener {

    private RelationData relationUpdate;
    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;
    private RelationMessage pendingRelation;

    @Override
    public byte getType() {
        return 94;
    }

    public void onRelationAdded(ElementRelation relation) {
        // Replaces any relation stored by an earlier call.
        pendingRelation = new RelationMessage(relation);
    }

    @Override
    public PartitioningKey getResult() {
        // Every call throws NotPossibleException, because no PartitioningKey is available.
        throw new NotPossibleException();
    }

    public RelationUpdateMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        if (buffer.get() == 0) {
            startSignature = null;
        } else {
            startSignature = AbstractSignedMessage.readMessage(buffer);
        }
        if (buffer.get() == 0) {
            relationUpdate = null;
        } else {
            // The update is decoded by the shared serialization manager and cast, while toBytes
            // calls relationUpdate.toBytes. The two must agree on the byte form.
            relationUpdate = (RelationData) ObjectSerializer.INSTANCE
                    .getSerializationManager().readFrom(buffer);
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
        // A null update writes one zero byte. So a message with all three parts null is exactly
        // three bytes after the superclass data.
        if (relationUpdate == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            relationUpdate.toBytes(buffer);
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
        String buffer = super.toString();
        buffer += "\t\taaaSignatureStartMarker: " + startSignature + "\n";
        buffer += "\t\trelationupdate1: " + relationUpdate + "\n";
        buffer += "\t\tzzzSignatureEndMarker: " + endSignature + "\n";
        return buffer;
    }
}
