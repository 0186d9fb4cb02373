/*
 * Decoded signed message whose signed bytes precede a trailer. The trailer holds the marker, the
 * data length, the signature and the keys. readMarked parses the trailer, then reaches back before
 * the marker to copy out the data. toBytes writes only the trailer, so the data must already sit
 * in the buffer ahead of it.
 */
package com.lanladex.common.rmi.signature;

import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SignedMessage extends AbstractSignedMessage {

	private static final Log log = LogFactory.getLog(SignedMessage.class);
	private boolean finished;
	private int len;
	private byte[] data;
	private byte[] signature;

	public SignedMessage(ElementKey primaryKey, ElementKey secondaryKey, byte[] dataBuf, byte[] signature) {
		super(null, primaryKey, secondaryKey);
		assert signature != null;
		assert dataBuf != null;
		this.signature = signature;
		this.data = dataBuf;
		this.len = dataBuf.length;
		this.finished = false;
	}

	
	public static SignedMessage readMarked(byte firstByte, ByteBuffer buffer) {
		assert (firstByte == 2 || firstByte == 6): "Found marker="+firstByte+" for buffer pos="+buffer.position()+", limit="+buffer.limit();
		boolean emptySignature = (firstByte == 6);
		// position of the marker byte, where the signed data ends
		int position = buffer.position() - 1;
		// Example: marker at 100 with length 40 means the data spans bytes 60 to 99.
		int length = buffer.getInt();
		// Rejects lengths that would start the data before index 0, such as length 120 at position
		// 100.
		if (length < 0 || length > position) {
			throw new IllegalArgumentException("Invalid signed data length=" + length + " for marker position=" + position);
		}
		// 256 bytes for marker 2 and none for 6; too few remaining bytes raise
		// BufferUnderflowException.
		byte[] signature = new byte[(emptySignature?0:256)];
		buffer.get(signature);
		// Same key-count byte that writeKeys produces; any value other than 1 or 2 leaves both
		// keys null.
		byte type = buffer.get();
		ElementKey primaryKey = null;
		ElementKey secondaryKey = null;
		if(type == 1)
			primaryKey = ElementKey.createFromData(buffer);
		else if(type == 2){
			primaryKey = ElementKey.createFromData(buffer);
			secondaryKey = ElementKey.createFromData(buffer);
		}else{
			assert(type == 0);
		}
		// Position and limit are restored in finally, leaving the buffer just past the keys for
		// the next read.
		int oldPos = buffer.position();
		int oldLimit = buffer.limit();
		try{
			buffer.position(position-length);
			buffer.limit(position);
			return create(primaryKey, secondaryKey, buffer.slice(), signature);
		}
		finally{
			buffer.limit(oldLimit);
			buffer.position(oldPos);
		}
	}


	private static SignedMessage create(ElementKey primaryKey, ElementKey secondaryKey, ByteBuffer buffer, byte[] signature) {
		// Copies the slice into its own array, so the message no longer depends on the buffer.
		byte[] dataBuf = new byte[buffer.remaining()];
		buffer.get(dataBuf);
		return new SignedMessage(primaryKey, secondaryKey, dataBuf, signature);
	}


	@Override
	public void toBytes(ByteBuffer buffer) {
		// An empty signature writes 6 and any other writes 2; len is the data length, though the
		// data itself is not written here.
		buffer.put(signature.length==0?(byte)6:(byte)2);
		buffer.putInt(len);
		buffer.put(signature);
		writeKeys(buffer);
	}
	
	@Override
	public String toString() {
		return "Sig by: "+getPrimaryKey()+", sec: "+getSecondaryKey()+
		", data: "+(data==null?null:Integer.valueOf(data.length))+
		", sig: "+(signature==null?null:Integer.valueOf(signature.length));		
	}

}
