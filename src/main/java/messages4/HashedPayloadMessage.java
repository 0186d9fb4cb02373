/*
 * Message type 10 carrying an optional byte array, an optional HashKey, an int and an optional
 * ElementKeyPair between two optional signed blocks, routed by a partition key built from the
 * HashKey. The buffer constructor and toBytes walk the same order: base fields, start signature,
 * data, key, number, job owner, end signature. Each optional part is led by a 0/1 presence byte.
 * onConnected stores a fresh CloseMessage, which neither toBytes nor toString includes.
 */
package messages4;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import app.job.ElementKeyPair;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.ContentCompletionListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class HashedPayloadMessage extends BaseMessage implements ContentCompletionListener {
	@Override
	public byte getType() {
	    return 10;
	}

	public void onConnected() {
		this.emptyPayload = new CloseMessage();
	}
	
	private AbstractSignedMessage signatureStart;
	private byte[] data;
	private HashKey key;
	private int number;
	private AbstractSignedMessage signatureEnd;
	private CloseMessage emptyPayload;
	private ElementKeyPair jobOwner;
    
    @Override
    public PartitioningKey getPartitioningKey() {
		return new PartitioningKey(key);
	}

	/** readfrom from buffer*/
    public HashedPayloadMessage(ByteBuffer aBuf) {
		super(aBuf);
		assert aBuf != null;
        if (aBuf.get() == 0) {
            this.signatureStart = null;
        } else {
        	this.signatureStart = AbstractSignedMessage.readMessage(aBuf);
        }

        if (aBuf.get() == 0) {
            this.data = null;
        } else {
        	// The length is validated against the remaining bytes before the array is allocated,
        	// then exactly that many bytes are copied in. For example, a length of 3 consumes the
        	// next 3 bytes.
        	this.data = new byte[checkedLength(BufferCodec.readCompactInt(aBuf), aBuf)];aBuf.get(this.data);
        }

        if (aBuf.get() == 0) {
            this.key = null;
        } else {
        	this.key = HashKey.createFromData(aBuf);
        }

    	// Written without a presence byte, so it always sits between the key and the job owner.
    	this.number = BufferCodec.readIntValue(aBuf);

        if (aBuf.get() == 0) {
            this.jobOwner = null;
        } else {
        	this.jobOwner = ElementKeyPair.readFrom(aBuf);
        }

        if (aBuf.get() == 0) {
            this.signatureEnd = null;
        } else {
        	this.signatureEnd = AbstractSignedMessage.readMessage(aBuf);
        }

	}

	/**
	 * Throws BufferUnderflowException for a negative length or one longer than what is left, so
	 * bad input fails before allocation.
	 */
	private static int checkedLength(int length, ByteBuffer buf) {
		if (length < 0 || length > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		return length;
	}

	/** writeto to buffer */
	@Override
	public void toBytes(ByteBuffer aBuf) {
		super.toBytes(aBuf);
		assert aBuf != null;
		if (signatureStart == null) {
			aBuf.put((byte)0);
		    } else {
		    aBuf.put((byte)1);
		    signatureStart.toBytes(aBuf);
		}

		if (this.data == null) {
			aBuf.put((byte)0);
		    } else {
		    aBuf.put((byte)1);
        		// Writes the length and then the raw bytes, the layout the constructor reads back.
        		BufferCodec.putVarInt(this.data.length, aBuf); aBuf.put(this.data);
		}

		if (this.key == null) {
			aBuf.put((byte)0);
		    } else {
		    aBuf.put((byte)1);
		    this.key.toBytes(aBuf);
		}

    	BufferCodec.putInt(this.number, aBuf);

		if (this.jobOwner == null) {
			aBuf.put((byte)0);
		    } else {
		    aBuf.put((byte)1);
		    this.jobOwner.toBytes(aBuf);
		}
		if (signatureEnd == null) {
			aBuf.put((byte)0);
		    } else {
		    aBuf.put((byte)1);
		    signatureEnd.toBytes(aBuf);
		}

	}

    @Override
    public String toString() {
	String res = super.toString();
res += "\t\taaaSignatureStartMarker: " + this.signatureStart + "\n";

		res += "\t\tbyte4: " + data + "\n";
		res += "\t\thashkey1: " + key + "\n";
			res += "\t\tint3: " + number + "\n";
		res += "\t\tjobowner2: " + jobOwner + "\n";
res += "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";
	return res;
    }

}
