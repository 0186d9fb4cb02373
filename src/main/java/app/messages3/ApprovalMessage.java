/*
 * Wraps one optional IdentityRelationMessage as a protocol message with type code 33. The body is
 * a presence byte followed, when present, by the record's own bytes, written after the base class
 * fields by toBytes and read back in that order by the buffer constructor. dispatch passes the
 * record, possibly null, to a StampCallback.
 */
package app.messages3;

import app.rpc.command.StampCallback;
import message.ProtocolMessage;
import transaction3.IdentityRelationMessage;
import com.lanladex.common.persistence.serialization.ObjectSerializer;

import java.nio.ByteBuffer;

public class ApprovalMessage extends ProtocolMessage {

    private IdentityRelationMessage approval;


    public ApprovalMessage( IdentityRelationMessage approval ) {
        this.approval = approval;
    }

    @Override
    public void dispatch(Object callback) {
        ((StampCallback) callback).onStampUpdate(approval);
    }

    @Override
    public byte getType() {
        return 33;
    }


    public ApprovalMessage( ByteBuffer buffer ) {
        super( buffer );

        assert (buffer != null);

        // A presence byte of 0 leaves the field null and reads nothing more; any other value reads
        // one object through the shared serialization manager, and an object that is not an
        // IdentityRelationMessage fails the cast.
        if( buffer.get() == 0 ) {
            this.approval = null;
        } else {
            this.approval = (IdentityRelationMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom( buffer );
        }
    }


    public void toBytes( ByteBuffer buffer ) {
        super.toBytes( buffer );

        assert (buffer != null);

        if( this.approval == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.approval.toBytes( buffer );
        }
    }


    public String toString() {
        String result = super.toString();

        result += "\t\tapproval0: " + this.approval + "\n";

        return result;
    }
}
