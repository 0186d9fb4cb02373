/*
 * Carries a signed synchronization update for one element with type code 32, holding an element
 * key, a CacheEntry, a comment, a search affect, an action and an access proof. Its wire body is
 * eight optional fields, each behind a presence byte, bracketed by start and end signature
 * markers; the buffer constructor and toBytes keep one fixed order, and toString prints that
 * order. The partitioning key comes from the element key, and onStampUpdate, the StampCallback
 * hook, wraps a record in an ApprovalMessage kept only in memory.
 */
package app.messages3;

import app.element2.Comment;
import app.protocol.SignedMessage;
import app.rpc.command.StampCallback;
import app.cache3.CacheEntry;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.notifications.data.Action;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;

public class SyncElementMessage extends BaseMessage implements StampCallback {


    private ElementKey elementKey;


    private CacheEntry synchronizableId;


    private Comment commentElement;


    private app.messages2.BaseMessage searchAffect;


    private Action action;


    private SignedMessage accessProof;


    private AbstractSignedMessage signatureStart;


    private AbstractSignedMessage signatureEnd;


    /**
     * Set only by onStampUpdate; it is neither written nor read, so a decoded instance starts with
     * it null.
     */
    private ApprovalMessage approval;


    /**
     * Every field except the markers is stored as given, and any of them may be null, which
     * toBytes encodes as a lone 0 presence byte.
     */
    public SyncElementMessage( ElementKey elementKey, CacheEntry synchronizableId, Comment commentelement, app.messages2.BaseMessage searchaffect, Action action, SignedMessage accessproof, AbstractSignedMessage signatureStartMarker ) {
        this.elementKey = elementKey;
        this.synchronizableId = synchronizableId;
        this.commentElement = commentelement;
        this.searchAffect = searchaffect;
        this.action = action;
        this.accessProof = accessproof;
        // signatureStartMarker must be non-null because clone is called on it; the end marker
        // shares the clone, so the same marker is written at both ends.
        this.signatureStart = signatureStartMarker.clone();
        this.signatureEnd = this.signatureStart;
    }


    public byte getType() {
        return 32;
    }


    public void onStampUpdate( IdentityRelationMessage identityRelation ) {
        this.approval = new ApprovalMessage( identityRelation );
    }


    /**
     * Uses elementKey only; after decoding, it is null when its presence byte was 0.
     */
    @Override
    public PartitioningKey getPartitioningKey() {
        return new PartitioningKey( this.elementKey );
    }


    /**
     * Wire order: start marker, access proof, action, comment, element key, search affect,
     * synchronizable id, end marker. The first five match ElementUpdateMessage, but here the cache
     * entry takes the slot after search affect, so the two byte layouts cannot be read with each
     * other's decoder.
     */
    public SyncElementMessage( ByteBuffer buffer ) {
        super( buffer );

        assert (buffer != null);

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
            this.searchAffect = null;
        } else {
            // The decoded object is cast to app.messages2.BaseMessage, a different type from the
            // BaseMessage this class extends.
            this.searchAffect = (app.messages2.BaseMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom( buffer );
        }

        if( buffer.get() == 0 ) {
            this.synchronizableId = null;
        } else {
            // CacheEntry is decoded with its own fromBuffer rather than through the serialization
            // manager.
            this.synchronizableId = CacheEntry.fromBuffer( buffer );
        }

        if( buffer.get() == 0 ) {
            this.signatureEnd = null;
        } else {
            this.signatureEnd = AbstractSignedMessage.readMessage( buffer );
        }
    }


    /**
     * Must write the same order as the buffer constructor, each field as 0 alone or as 1 followed
     * by its bytes, after the base class fields written by super.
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

        if( this.searchAffect == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.searchAffect.toBytes( buffer );
        }

        if( this.synchronizableId == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.synchronizableId.toBytes( buffer );
        }

        if( this.signatureEnd == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.signatureEnd.toBytes( buffer );
        }
    }


    /**
     * Lines appear in wire order under fixed labels; null fields print as null.
     */
    public String toString() {
        String result = super.toString();

        result += "\t\taaaSignatureStartMarker: " + this.signatureStart + "\n";
        result += "\t\taccessproof6: " + this.accessProof + "\n";
        result += "\t\taction5: " + this.action + "\n";
        result += "\t\tcommentelement3: " + this.commentElement + "\n";
        result += "\t\telementkey1: " + this.elementKey + "\n";
        result += "\t\tsearchaffect4: " + this.searchAffect + "\n";
        result += "\t\tsynchronizableid2: " + this.synchronizableId + "\n";
        result += "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";

        return result;
    }
}
