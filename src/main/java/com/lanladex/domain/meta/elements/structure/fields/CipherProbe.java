/*
 * Encrypts a known plaintext under a symmetric key and keeps only the ciphertext, so a key can
 * later be tested by decrypting it and comparing. The plaintext is one key length of bytes, zero
 * except the first eight, which are 77 * i cast to byte. For example, byte 4 is 308 truncated to
 * 52. Only the ciphertext is serialized, as a single tagged block.
 */
package com.lanladex.domain.meta.elements.structure.fields;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.security.exception.BadPaddingRuntimeException;
import com.lanladex.common.tools.BufferCodec;
import cipher.SymmetricKey;

import java.nio.ByteBuffer;

/**
 * A harmless piece of data encrypted with the symmetric cipher.
 **/
public class CipherProbe extends SerialObject {
	
	private byte[] data;
	
	
	public CipherProbe(SymmetricKey key) {
		// Requires getByteLength() to be at least 8, otherwise the loop writes past the end of
		// buf.
		byte[] buf = new byte[key.getByteLength()];
		for (int i = 0; i < 8; i++) {
			buf[i] = (byte) (77 * i);
		}
		ByteBuffer dataBuf = key.encryptRaw(ByteBuffer.wrap(buf));
		// Keeps the backing array only when it holds exactly the ciphertext from offset 0. In
		// every other case it copies the remaining bytes.
		if (dataBuf.hasArray() && dataBuf.arrayOffset() == 0 && dataBuf.array().length == dataBuf.remaining()) {
			this.data = dataBuf.array();
		} else {
			this.data = new byte[dataBuf.remaining()];
			dataBuf.get(this.data);
		}
	}

	
	public boolean isValidKey(SymmetricKey key) {
		// check whether the key decrypts the probe data to the known pattern
		try {	
			// Rejects a key of a different length before decrypting, so decryptRaw only receives
			// data of the key's length.
			if (key.getByteLength() != data.length) return false;
			ByteBuffer clear = key.decryptRaw(ByteBuffer.wrap(data));
			// Only the first eight bytes are compared, read with absolute indices from the start
			// of the decrypted buffer.
			for (int i = 0; i < 8; i++) {
				if (clear.get(i) != (byte) (77 * i)) {
					return false;
				}
			}
		} catch (BadPaddingRuntimeException e) {
			// A padding failure means the key is wrong. Any other exception propagates to the
			// caller.
			return false;
		}
		return true;
	}

	
	@Override
	public short getType() {
		return 58;
	}

	public CipherProbe() {
	}
	
	@Override
	public int getSizeHint(ByteBuffer input) {
		int version = super.getSizeHint(input);
		byte blockCount = input.get();
		for (int counter = 0; counter < blockCount; counter++) {
			int size = BufferCodec.readLength(input);
			int tag = input.getInt();
			int position = input.position();
			switch (tag) {
			case 3076010:
				int length = BufferCodec.readCompactInt(input);
				this.data = new byte[length];
				input.get(this.data);
				break;
			default:
				addBlock(input, size, tag, version);
			}
			readBlock(input, position, size, tag);	
		}
		return version + 1;
	}

	
	@Override
	public int getBodySize(ByteBuffer buffer) {
		// The data block is written only when data is set, so an unread no-arg probe writes zero
		// blocks.
		int version = super.getBodySize(buffer);
		byte blockCount = 0;
		int sizeHandle = super.reserveByte(buffer);
		if (this.data != null) {
			blockCount++;
			int offset = super.reserveLengthField(buffer, 3076010);
			BufferCodec.putVarInt(this.data.length, buffer);
			buffer.put(this.data);
			super.patchLength(buffer, offset);
		}
		super.writeBlocks(buffer, blockCount, sizeHandle, version);
		return version + 1;
	}

	
}
