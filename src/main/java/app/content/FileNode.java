/*
 * Holds a file's content as a metadata element: an optional key, the raw content bytes, a metadata
 * fragment list, a chunk descriptor and a hash key. getSizeHint decodes these from tagged blocks
 * in a buffer. getExtraSize encodes them, putting metadata, hash key and descriptor in the main
 * buffer and the key and content bytes in a separate extra buffer. Once bytes are present,
 * getElement and getHashKey derive their values from them.
 */
package app.content;

import crypto.CryptoSettings;

import chunk.ChunkDescriptor;

import fragments.FragmentList;

import cipher.SymmetricKey;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.security.KeyedDigest;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementException;

import java.nio.ByteBuffer;

import meta.element.MetaElement;

public class FileNode extends MetaElement {
	/**
	 * Key carried in the extra buffer; getElement returns it only while data is null.
	 */
	private SymmetricKey element;
	private byte[] data;
	private FragmentList metadata;

	private ChunkDescriptor descriptor;
	private HashKey hashKey;

	public byte[] getData () {
		return data;
	}

	public ChunkDescriptor getDescriptor () {
		return descriptor;
	}


	@Override
	public FileNode clone () {
		FileNode result = (FileNode) super.clone();
		// The copy gets its own list from metadata.clone() instead of sharing this one; a null
		// list stays null.
		result.metadata = metadata == null ? null : metadata.clone();

		return result;
	}

	/**
	 * The stored key is used only while no content bytes are held; once data is set, the key is
	 * the content key derived from the data.
	 */
	public SymmetricKey getElement () {
		if (data == null) {
			assert element != null;
			return element;
		} else
			return SymmetricKey.fromBytes(KeyedDigest.computeDigest(CryptoSettings.KEY_DIGEST, data));
	}

	public HashKey getHashKey () {
		// computed lazily from the content bytes
		if (hashKey == null) {
			// Needs content bytes unless a hash key was already decoded; once set, the stored
			// value is returned as it is.
			assert data != null;
			hashKey = KeyedDigest.computeHashKey(CryptoSettings.CONTENT_HASH, data);
		}

		return hashKey;
	}

	public byte getContentType () {
		// Needs a decoded or assigned descriptor; a null one throws NullPointerException here.
		return descriptor.getType();
	}

	@Override
	public MetaEvent getChangeEvent () {
		try {
			if (false) throw (ElementException) null;
			return new MetaEvent(getParent(), this, EEventType.CONTENT_CHANGED);

		} catch (ElementException e) {
			return null;
		}
	}

	public FragmentList getMetadata () {
		return metadata;
	}



	@Override
	public short getType () {
		return 13;
	}



	@Override
	public int getSizeHint (ByteBuffer buffer) {
		int patchPos = super.getSizeHint(buffer);
		int blocks = buffer.get();

		// Each block is a serialized size, an int code and a payload. The switch dispatches on the
		// code, so block order does not matter, and readBlock gets every payload's start and size,
		// known code or not.
		for (int count = 0; count < blocks; ++count) {
			int fieldSize = BufferCodec.readSerialized(buffer);
			int code = buffer.getInt();
			int pos = buffer.position();

			switch (code) {
				case 1598288350:
					element = SymmetricKey.readKey(buffer);
					break;
				case 344332633:
					// Compact length prefix, then exactly that many bytes copied into a fresh
					// array.
					data = new byte[BufferCodec.readCompactInt(buffer)];
					buffer.get(data);
					break;
				case 1911381774:
					metadata = FragmentList.read (buffer);
					break;
				case 940995645:
					hashKey = HashKey.createFromData(buffer);
					break;
				case -995427962:
					descriptor = ChunkDescriptor.read(buffer);
					break;
				default:
					addBlock(buffer, fieldSize, code, patchPos);
			}

			readBlock (buffer, pos, fieldSize, code);
		}

		return patchPos + 1;
	}



	@Override
	public int getExtraSize (ByteBuffer buffer, ByteBuffer extra) {
		int patchPos = super.getExtraSize(buffer, extra);
		int inlineNum = 0, extraNum = 0;

		// A count byte is reserved in each buffer and patched after the fields, once the number
		// actually written is known.
		int pos = reserveByte(buffer);
		int epos = reserveByte(extra);

		// Each non-null field is framed by reserveLengthField, then its payload, then patchLength
		// filling in the size; null fields are skipped and not counted.
		if (element != null) { // SerialObject
			++extraNum;
			int lenPos = reserveLengthField (extra, 1598288350);
			element.toBytes (extra);
			patchLength (extra, lenPos);
		}

		if (metadata != null) { // SerialObject
			++inlineNum;
			int lenPos = reserveLengthField (buffer, 1911381774);
			metadata.toBytes (buffer);
			patchLength (buffer, lenPos);
		}

		if (hashKey != null) { // SerialObject
			++inlineNum;
			int lenPos = reserveLengthField (buffer, 940995645);
			hashKey.toBytes (buffer);
			patchLength (buffer, lenPos);
		}

		if (descriptor != null) { // SerialObject
			++inlineNum;
			int lenPos = reserveLengthField (buffer, -995427962);
			descriptor.toBytes (buffer);
			patchLength (buffer, lenPos);
		}

		if (data != null) { // Bytes
			++extraNum;
			int lenPos = reserveLengthField (extra, 344332633);
			BufferCodec.putVarInt (data.length, extra);
			extra.put (data);
			patchLength(extra, lenPos);
		}


		writeBlocks (buffer, (byte) inlineNum, pos, patchPos);
		// The extra buffer's count byte at epos is set to the value writeMatchingBlocks returns.
		putByteAt(extra, epos, writeMatchingBlocks(extra, (byte) extraNum, patchPos, true));

		return patchPos + 1;
	}
}
