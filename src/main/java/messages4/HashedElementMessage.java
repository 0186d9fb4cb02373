/*
 * Message type 6 carrying an optional ElementKey, an optional HashKey and an int between two
 * optional signed blocks, routed by a partition key built from its HashKey. The buffer constructor
 * and toBytes use the same order: base fields, start signature, element key, hash key, number, end
 * signature. Each optional value is led by a 0/1 presence byte. As a FinishListener, onFinished
 * stores a fresh ResetMessage that is not serialized.
 */
package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FinishListener;

import java.nio.ByteBuffer;

public class HashedElementMessage extends BaseMessage implements FinishListener {
	@Override
	public byte getType() {
	    return 6;
	}

	/**
	 * Each call replaces the stored reset payload with a new instance.
	 */
	public void onFinished() {
		this.resetPayload = new ResetMessage();
	}
	
	private AbstractSignedMessage signatureStart;
    private ResetMessage resetPayload;
    private AbstractSignedMessage signatureEnd;
    
    @Override
    public PartitioningKey getPartitioningKey() {
		// Built from the current hashKey, which is null when its presence byte was 0 on decoding.
		return new PartitioningKey(hashKey);
	}

	/** readfrom from buffer*/
    public HashedElementMessage(ByteBuffer _buf) {
		super(_buf);
		assert _buf != null;
        if (_buf.get() == 0) {
            this.signatureStart = null;
        } else {
        	this.signatureStart = AbstractSignedMessage.readMessage(_buf);
        }

    if (_buf.get() == 0) {
            this.elementKey = null;
        } else {
        	this.elementKey = ElementKey.createFromData(_buf);
        }

    if (_buf.get() == 0) {
            this.hashKey = null;
        } else {
        	this.hashKey = HashKey.createFromData(_buf);
        }

    // The int has no presence byte, so it is always present between the hash key and the end
    // signature.
    this.number = BufferCodec.readIntValue(_buf);
	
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
		
		if (this.elementKey == null) {
			_buf.put((byte)0);
		    } else {
		    _buf.put((byte)1);
		    this.elementKey.toBytes(_buf);
		}
		

		if (this.hashKey == null) {
			_buf.put((byte)0);
		    } else {
		    _buf.put((byte)1);
		    this.hashKey.toBytes(_buf);
		}

    	// Must stay between the hash key and the end signature to match the constructor's read
    	// order.
    	BufferCodec.putInt(this.number, _buf);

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

		res += "\t\telementkey3: " + elementKey + "\n";
		res += "\t\thashkey1: " + hashKey + "\n";
			res += "\t\tint2: " + number + "\n";
		res += "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
	return res;
    }

    //----PayLoad-fields----
    
	private HashKey hashKey;

	private int number;

	private ElementKey elementKey;

}
