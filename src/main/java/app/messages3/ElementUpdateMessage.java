/*
 * Describes a change to an element as a signed message with type code 2, built only from a buffer.
 * Its body is eight optional fields, each behind a presence byte, bracketed by a start and an end
 * signature marker; the buffer constructor and toBytes walk them in one fixed order, and toString
 * prints them in that order. The partitioning key comes from the first element key, and onKey, the
 * KeyCallback hook, stores an ApprovalMessage3 kept only in memory.
 */
package app.messages3;

import app.element2.Comment;
import app.protocol.SignedMessage;
import app.rpc.command.KeyCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.notifications.data.Action;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;

public class ElementUpdateMessage extends BaseMessage implements KeyCallback {


    private ElementKey elementKey;


    /**
     * Written and read right after elementKey with the same ElementKey codec, but not used for the
     * partitioning key.
     */
    private ElementKey secondElementKey;


    private Comment commentElement;


    /**
     * Typed with the app.messages2 BaseMessage, not the app.messages3 BaseMessage this class
     * extends; the decoder casts the deserialized object to that type.
     */
    private app.messages2.BaseMessage searchAffect;


    private Action action;


    private SignedMessage accessProof;


    private AbstractSignedMessage signatureStart;


    private AbstractSignedMessage signatureEnd;


    /**
     * Set only by onKey; neither toBytes nor the buffer constructor touches it, so it is not part
     * of the wire form.
     */
    private ApprovalMessage3 approvalItem;


    public byte getType() {
        return 2;
    }


    public void onKey( IdentityRelationMessage key ) {
        this.approvalItem = new ApprovalMessage3( key );
    }


    /**
     * Built from elementKey alone; if that field's presence byte was 0, the key passed here is
     * null.
     */
    @Override
    public PartitioningKey getPartitioningKey() {
        return new PartitioningKey( this.elementKey );
    }


    /**
     * Field order here is the wire contract: start marker, access proof, action, comment, first
     * key, second key, search affect, end marker; toBytes must write exactly this order, or every
     * later field is decoded from the wrong bytes.
     */
    public ElementUpdateMessage( ByteBuffer buffer ) {
        super( buffer );

        assert (buffer != null);

        // Both signature markers are read through AbstractSignedMessage.readMessage rather than
        // the serialization manager.
        if( buffer.get() == 0 ) {
            this.signatureStart = null;
        } else {
            this.signatureStart = AbstractSignedMessage.readMessage( buffer );
        }

        if( buffer.get() == 0 ) {
            this.accessProof = null;
        } else {
            this.accessProof = (SignedMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom( buffer );
        }

        if( buffer.get() == 0 ) {
            this.action = null;
        } else {
            this.action = Action.fromBytes( buffer );
        }

        if( buffer.get() == 0 ) {
            this.commentElement = null;
        } else {
            this.commentElement = (Comment) ObjectSerializer.INSTANCE.getSerializationManager().readFrom( buffer );
        }

        if( buffer.get() == 0 ) {
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData( buffer );
        }

        if( buffer.get() == 0 ) {
            this.secondElementKey = null;
        } else {
            this.secondElementKey = ElementKey.createFromData( buffer );
        }

        if( buffer.get() == 0 ) {
            this.searchAffect = null;
        } else {
            this.searchAffect = (app.messages2.BaseMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom( buffer );
        }

        if( buffer.get() == 0 ) {
            this.signatureEnd = null;
        } else {
            this.signatureEnd = AbstractSignedMessage.readMessage( buffer );
        }
    }


    /**
     * Each field is written as byte 0 when null, otherwise byte 1 followed by the field's own
     * toBytes; the base class fields come first, mirroring super(buffer) in the decoder.
     */
    public void toBytes( ByteBuffer buffer ) {
        super.toBytes( buffer );

        assert (buffer != null);

        if( this.signatureStart == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.signatureStart.toBytes( buffer );
        }

        if( this.accessProof == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.accessProof.toBytes( buffer );
        }

        if( this.action == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.action.toBytes( buffer );
        }

        if( this.commentElement == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.commentElement.toBytes( buffer );
        }

        if( this.elementKey == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.elementKey.toBytes( buffer );
        }

        if( this.secondElementKey == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.secondElementKey.toBytes( buffer );
        }

        if( this.searchAffect == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.searchAffect.toBytes( buffer );
        }

        if( this.signatureEnd == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.signatureEnd.toBytes( buffer );
        }
    }


    /**
     * The labels are fixed text that the decoder does not read; only the order of the lines
     * follows the wire order.
     */
    public String toString() {
        String result = super.toString();

        result += "\t\taaaSignatureStartMarker: " + this.signatureStart + "\n";
        result += "\t\taccessproof6: " + this.accessProof + "\n";
        result += "\t\taction5: " + this.action + "\n";
        result += "\t\tcommentelement3: " + this.commentElement + "\n";
        result += "\t\telementkey1: " + this.elementKey + "\n";
        result += "\t\telementkey2: " + this.secondElementKey + "\n";
        result += "\t\tsearchaffect4: " + this.searchAffect + "\n";
        result += "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";

        return result;
    }
}
