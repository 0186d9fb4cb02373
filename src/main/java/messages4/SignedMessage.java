/*
 * Message type 20 whose body is just two optional signed blocks, a start and an end signature,
 * each led by a 0/1 presence byte. It always uses PartitioningKey.ZERO. As a NodeRemovedListener
 * it wraps the given UploadsMessage in a MachineUploadsMessage held in memory, which toBytes does
 * not write and toString does not show.
 */
package messages4;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.content.remote.contentserver.NodeRemovedListener;
import app.protocol.messages3.UploadsMessage;

import java.nio.ByteBuffer;

public class SignedMessage extends BaseMessage implements NodeRemovedListener {
	@Override
	public byte getType() {
	    return 20;
	}

	/**
	 * Each call replaces the stored payload.
	 */
	public void onNodeRemoved(UploadsMessage someNodes) {
		this.signedPayload = new MachineUploadsMessage(someNodes);
	}
	
	private AbstractSignedMessage signatureStart;
	private AbstractSignedMessage signatureEnd;
	private MachineUploadsMessage signedPayload;
    
    @Override
    public PartitioningKey getPartitioningKey() {
		// All instances share one partition key.
		return PartitioningKey.ZERO;
	}

	/** readfrom from buffer*/
    public SignedMessage(ByteBuffer _buf) {
		super(_buf);
		assert _buf != null;
        if (_buf.get() == 0) {
            this.signatureStart = null;
        } else {
        	this.signatureStart = AbstractSignedMessage.readMessage(_buf);
        }

        // The end signature follows the start signature directly, so toBytes must write them in
        // this order.
        if (_buf.get() == 0) {
            this.signatureEnd = null;
        } else {
        	this.signatureEnd = AbstractSignedMessage.readMessage(_buf);
        }

	}

	/** writeto to buffer */
	@Override
	public void toBytes(ByteBuffer _buf) {
		super.toBytes(_buf);
		assert _buf != null;
		if (signatureStart == null) {
			_buf.put((byte)0);
		    } else {
		    _buf.put((byte)1);
		    signatureStart.toBytes(_buf);
		}
		if (signatureEnd == null) {
			_buf.put((byte)0);
		    } else {
		    _buf.put((byte)1);
		    signatureEnd.toBytes(_buf);
		}
	}

    @Override
    public String toString() {
	String res = super.toString();
res += "\t\taaaSignatureStartMarker: " + this.signatureStart + "\n";

res += "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
	return res;
    }

}
