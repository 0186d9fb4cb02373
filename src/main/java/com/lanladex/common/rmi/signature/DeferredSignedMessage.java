package com.lanladex.common.rmi.signature;

import com.lanladex.common.domain.ElementKey;

import crypto2.PrivateKey;

import java.nio.ByteBuffer;

public class DeferredSignedMessage extends AbstractSignedMessage {

	private PrivateKey signer;
	private int markerPosition;
	private ByteBuffer buffer;

	public DeferredSignedMessage(KeyAccessor keyAccessor, PrivateKey signer) {
		super(keyAccessor);
		this.signer = signer;
	}
	
	public DeferredSignedMessage(KeyAccessor keyAccessor, ElementKey secondaryKey, PrivateKey signer) {
		// keyAccessor must not be null here, since its key becomes the primary key.
		super(keyAccessor, keyAccessor.getKey(), secondaryKey);
		this.signer = signer;
	}

	/**
	 * The first call writes a marker and remembers where the data starts; the second call
	 * on the same buffer signs the data written in between and appends signature and keys.
	 */
	@Override
	public void toBytes(ByteBuffer buffer) {
		// Which phase runs depends on whether this exact buffer object was seen before, not on its
		// contents. After the second phase the state resets, so the message can be written again.
		if(this.buffer!=buffer){
			buffer.put((byte)1);
			markerPosition = buffer.position();
			this.buffer=buffer;
		}else{
			int newPosition = buffer.position();
			buffer.put(signer==null?(byte)6:(byte)2);
			// Counts the data bytes after the leading 1. If the marker is at 9 and the data ends
			// at 110, this writes 100.
			buffer.putInt(newPosition-markerPosition);
			int keyPostition = buffer.position();
			int limit = buffer.limit();
			// Narrows the buffer so the signer sees exactly the data between the leading byte and
			// the trailer.
			buffer.limit(newPosition);
			buffer.position(markerPosition);
			byte[] signature = signer==null?new byte[0]:signer.decryptBuffer(buffer);
			buffer.limit(limit);
			buffer.position(keyPostition);
			assert (signature.length==256 || signature.length==0);
			buffer.put(signature);
			writeKeys(buffer);
			this.buffer=null;
		}
	}

}
