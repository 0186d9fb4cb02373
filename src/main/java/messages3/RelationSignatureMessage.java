/*
 * Message carrying one ElementRelation framed by a start and an end signature, each field optional
 * behind a presence byte and written start, relation, end after the AbstractMessage header. The
 * two-argument constructor clones the given signature once and uses that one object for both
 * markers, so both serialize identically. onRelationRemoved stores a RelationMessage2 built from
 * the removed relation, and that state is not serialized. getPartitioningKey always throws
 * NotPossibleException.
 */
package messages3;

import app.identity.rpc.RelationRemovalListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.identity.relation.ElementRelation;

import java.nio.ByteBuffer;

public class RelationSignatureMessage extends AbstractMessage implements RelationRemovalListener {

    private AbstractSignedMessage     startSignature;
    private ElementRelation       relation;
    private AbstractSignedMessage     endSignature;

    
    /**
     * Set only by onRelationRemoved, replacing any earlier value.
     */
    private RelationMessage2      relationState;
    public RelationSignatureMessage(ElementRelation relation, AbstractSignedMessage signature) {
        this.relation = relation;
        // Cloning keeps later changes to the caller's signature object out of this message; a null
        // signature argument throws NullPointerException here.
        this.startSignature = signature.clone();
        // start and end marker share the same cloned signature
        this.endSignature = this.startSignature;
    }
    
    @Override
    public byte getType() {
        return 64;
    }
    
    public void onRelationRemoved(ElementRelation relation) {
        this.relationState = new RelationMessage2(relation);
    }
    
    @Override
    public PartitioningKey getPartitioningKey() {
        throw new NotPossibleException();
    }

    public RelationSignatureMessage(ByteBuffer buf) {
        super(buf);
        assert buf != null;
        // The three fields are read in the order toBytes writes them; a 0 flag for either
        // signature leaves that marker null.
        if (buf.get() == 0) {
            this.startSignature = null;
        } else {
            this.startSignature = AbstractSignedMessage.readMessage(buf);
        }
        if (buf.get() == 0) {
            this.relation = null;
        } else {
            // The relation comes through the shared serialization manager and is cast, so a
            // different stored type throws ClassCastException.
            this.relation = (ElementRelation) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buf);
        }
        if (buf.get() == 0) {
            this.endSignature = null;
        } else {
            this.endSignature = AbstractSignedMessage.readMessage(buf);
        }
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.startSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.startSignature.toBytes(buffer);
        }
        if (this.relation == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.relation.toBytes(buffer);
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
        String result = super.toString();
        result += "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
        result += "\t\trelation1: " + this.relation + "\n";
        result += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
        return result;
    }

}
