/*
 * Message of type 28 carrying six optional fields: two signed-message markers around an access
 * proof, two element keys and a hash key. The buffer constructor and toBytes must agree field by
 * field: each field is preceded by one presence byte, and both walk the same order,
 * signatureStart, accessProof, primary key, secondary key, hashKey, signatureEnd. onMember stores
 * an ApprovalRequest that is not serialized, and getResult builds a PartitioningKey from the
 * primary key.
 */
package app.messages3;

import app.protocol.SignedMessage;
import app.rpc.command.MemberCallback;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import transaction3.IdentityRelationMessage;

public class ElementAccessMessage extends BaseMessage
implements MemberCallback{

	  @Override
	public byte getType(){return 28;}

	public void onMember(IdentityRelationMessage relation){

	    session = new ApprovalRequest(relation);
	  }

	   /**
	    * If the primary key was absent on the wire it is null here, and that null is what
	    * PartitioningKey receives.
	    */
	   @Override
	public PartitioningKey getResult(){return new PartitioningKey(primaryElementKey);}
	   /**
	    * Set only by onMember; neither read from nor written to the buffer.
	    */
	   private ApprovalRequest session;

	private HashKey hashKey;

	private ElementKey primaryElementKey;
	private ElementKey secondaryElementKey;
	private SignedMessage accessProof;
	private AbstractSignedMessage signatureStart;
	private AbstractSignedMessage signatureEnd;

	public ElementAccessMessage(java.nio.ByteBuffer buffer){

	    super(buffer);
	    assert (buffer != null);
	    // A zero byte marks the field absent; any other value means its encoding follows.
	    if (buffer.get() == 0) {
	      this.signatureStart = null;
	    } else this.signatureStart = AbstractSignedMessage.readMessage(buffer);

	    if (buffer.get() == 0) {
	     accessProof = null;
	    } else {
	      this.accessProof = ((SignedMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer));
	    }

	    if (buffer.get() == 0) {
	    	primaryElementKey = null;
	    } else {
	    	primaryElementKey = 
	    ElementKey.createFromData(buffer);
	    }

	    if (buffer.get() == 0) {
	      this.secondaryElementKey = null;
	    } else {
	      this.secondaryElementKey = ElementKey.createFromData(buffer);
	    }

	    if (buffer.get() == 0) {
	    	hashKey = null;
	    } else {
	    	hashKey = HashKey.createFromData(buffer);
	    }

	    if (buffer.get() == 0) {
	      this.signatureEnd = null;
	    } else this.signatureEnd = AbstractSignedMessage.readMessage(buffer);

	  }

	  /**
	   * Writes 0 for an absent field, or 1 followed by the field's own encoding, in the order the
	   * reading constructor expects; reordering either side breaks decoding of every following
	   * field.
	   */
	  public void toBytes(java.nio.ByteBuffer buffer) {
		  super.toBytes(buffer); assert buffer != null;

		    if (signatureStart == null) {
		      buffer.put((byte)0);
		    } else { buffer.put((byte)1);this.signatureStart.toBytes(buffer);}

		    if (accessProof == null) {
		      buffer.put((byte)0);
		    } else {buffer.put((byte)1);this.accessProof.toBytes(buffer);}

		    if (primaryElementKey == null) {
		    	buffer.put((byte)0);
		    } else{buffer.put((byte)1); primaryElementKey.toBytes(buffer);}

		    if (secondaryElementKey == null) {
		      buffer.put((byte)0);
		    } else {buffer.put((byte)1);this.secondaryElementKey.toBytes(buffer);}

		    if (hashKey == null) {
		    	buffer.put((byte)0);
		    } else {buffer.put((byte)1);hashKey.toBytes(buffer);}

		    if (signatureEnd == null) {
		      buffer.put((byte)0);
		    } else {buffer.put((byte)1);this.signatureEnd.toBytes(buffer);}

	  }

	  public String toString()
	  {
	    String a = super.toString();

	    a = a + "\t\taaaSignatureStartMarker: " + signatureStart + "\n";
	    a = a + "\t\taccessproof4: " + accessProof + "\n";
	    a = a + "\t\telementkey2: " + primaryElementKey + "\n";
	    a = a + "\t\telementkey3: " + secondaryElementKey + "\n";
	    a = a + "\t\thashkey1: " + hashKey + "\n";
	    a = a + "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
	    return a;
	  }
}
