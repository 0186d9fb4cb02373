/*
 * Protocol message of type 3 carrying one optional IdentityRelationMessage; dispatch hands it to
 * the target's onKey, so the target must be a KeyCallback.
 */
package app.messages3;

import app.rpc.command.KeyCallback;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;
import transaction3.IdentityRelationMessage;

public class ApprovalMessage3 extends ProtocolMessage 
{
@Override
public void dispatch(Object target)
{
	((KeyCallback)target).onKey(approval);
}
 @Override
public byte getType(){
 	return 3;
 }

private IdentityRelationMessage approval;

public ApprovalMessage3(IdentityRelationMessage approval){this.approval = approval;}

public ApprovalMessage3(java.nio.ByteBuffer buffer)
{
    super(buffer);
    assert (buffer != null);
    // Wire layout after the base fields: one presence byte, 0 for none, then the serialized
    // relation; any nonzero byte counts as present.
    if (buffer.get() == 0) {
      this.approval = null;
    } else this.approval = 
      ((IdentityRelationMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
}

public void toBytes(java.nio.ByteBuffer buffer)
{
    super.toBytes(buffer); assert (buffer != null);
    // Writes the presence byte the reading constructor expects before the relation.
    if (approval == null) {
      buffer.put((byte)0);
    } else {buffer.put((byte)1); approval
      .toBytes(buffer);}

}

public String toString()
{
    String a = super.toString();
    a = a + "\t\tapproval0: " + approval + "\n";
    return a;
}
}
