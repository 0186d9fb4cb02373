/*
 * Carries one optional IdentityRelationMessage with type code 67 and hands it to a ListCallback's
 * onListed when dispatched. Its body is one presence byte followed, when the byte is 1, by the
 * record's own bytes, written after the base class fields by toBytes and read back in the same
 * order by the buffer constructor.
 */
package app.messages3;

import app.rpc.command.ListCallback;
import message.ProtocolMessage;
import transaction3.IdentityRelationMessage;
import com.lanladex.common.persistence.serialization.ObjectSerializer;

import java.nio.ByteBuffer;

public class ApprovalNotifyMessage extends ProtocolMessage {

    //Fields
    private IdentityRelationMessage approval;

    //Constructor
    public ApprovalNotifyMessage(IdentityRelationMessage approval) {
        this.approval = approval;
    }

    @Override
    public void dispatch(Object callback) {
        ((ListCallback) callback).onListed(approval);
    }

    @Override
    public byte getType() {
        return 67;
    }


    //Buffer-based constructor
    public ApprovalNotifyMessage(ByteBuffer buffer) {
        super(buffer);

        assert (buffer != null);

        // Byte 0 means no record and leaves approval null; any other byte reads an object from the
        // shared serialization manager and casts it.
        if (buffer.get() == 0) {
            this.approval = null;
        } else {
            this.approval = (IdentityRelationMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
        }
    }


    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);

        assert (buffer != null);

        if (this.approval == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.approval.toBytes(buffer);
        }
    }


    public String toString() {
        String result = super.toString();

        result += "\t\tapproval0: " + this.approval + "\n";

        return result;
    }
}
