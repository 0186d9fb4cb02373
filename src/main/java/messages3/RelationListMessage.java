/*
 * Carries a start and an end signature through a ByteBuffer, and collects relations when used as a
 * RelationsListener. The generator constructor clones the signature once and stores that clone in
 * both fields, while decoding reads the two separately. Relations passed to onRelations are
 * wrapped in a RelationArrayMessage held only in memory. toBytes writes just the two signatures,
 * each behind a 0/1 presence byte.
 */
package messages3;

import app.identity.rpc.RelationsListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.identity.relation.ElementRelation;

import java.nio.ByteBuffer;

public class RelationListMessage extends AbstractMessage implements
        RelationsListener {

    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;
    private RelationArrayMessage relations;

    public RelationListMessage(AbstractSignedMessage signatureGenerator) {
        startSignature = signatureGenerator.clone();
        endSignature = startSignature;
    }

    @Override
    public byte getType() {
        return 74;
    }

    public void onRelations(ElementRelation[] relations) {
        // Each call replaces any earlier wrapper.
        this.relations = new RelationArrayMessage(relations);
    }

    @Override
    public PartitioningKey getResult() {
        // Always throws, because this message yields no PartitioningKey.
        throw new NotPossibleException();
    }

    public RelationListMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // Reads the start signature, then the end signature, the order in which toBytes writes
        // them.
        if (buffer.get() == 0) {
            startSignature = null;
        } else {
            startSignature = AbstractSignedMessage.readMessage(buffer);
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
        buffer += "\t\tzzzSignatureEndMarker: " + endSignature + "\n";
        return buffer;
    }
}
