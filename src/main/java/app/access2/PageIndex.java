/*
 * Index element of type 66 that holds a sealed entry payload and the key of the group it was
 * sealed for. The constructor or initialize seals the owner's sync state under the group's
 * symmetric key and links the index to its page; resolveEntry later opens that payload with a
 * private key. Unlocking always uses the default symmetric key, so availability is reported at
 * once. getSizeHint and getExtraSize read and write both fields as id-tagged blocks whose ids must
 * match in both directions.
 */
package app.access2;

import app.element.UserElement;
import cipher.SymmetricKey;
import crypto2.PrivateKey;
import crypto2.SealedPayload;
import fetch.ElementResolver;
import meta.element.MetaElement;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PageIndex extends MetaElement {

	private SealedPayload entries;
	
	private ElementKey elementKey;
	
	/**
	 * Passes the same type value 66 that getType returns, and links the index to the parent page's
	 * key.
	 */
	public PageIndex(KeyBlock parent, UserElement ownerElement, Group encryption) {
		super(parent, SymmetricKey.DEFAULT_KEY, keyFromByte((byte) 66));
	   	initialize(ownerElement, encryption, parent.getKey());
	}
	
	/**
	 * Requires a readable group, checked by assert only. The link key records the owning page;
	 * elementKey and the sealed payload both come from the same group.
	 */
	public void initialize(UserElement access, Group encryption, ElementKey ownerKey) {
		assert encryption.isReadable();
		
		setLinkKey(ownerKey);
	
		this.elementKey = encryption.getKey();
		this.entries = new SealedPayload(access.getSyncState(), encryption.getSymmetricKey());
	}

	public ElementKey getElementKey() {
		return elementKey;
	}
	
	public SymmetricKey resolveEntry(PrivateKey readKey) throws KeyVersionException {
		return entries.decrypt(readKey);
	}

	/**
	 * Ignores the given key and unlocks with the default key; an undecryptable element is rethrown
	 * unchecked.
	 */
	@Override
	public void tryUnlock(SymmetricKey key) {
		try {
			super.tryUnlock(SymmetricKey.DEFAULT_KEY);
		} catch (ElementUndecryptableException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	@Override
	public ArrayList getGroupKeyList() {
		return null;
	}

	@Override
	public void unlockFrom(ElementResolver access) {
		tryUnlock((SymmetricKey)null);
	}

	/**
	 * Unlocks synchronously, then calls the listener on the calling thread before returning.
	 */
	@Override
	public void notifyWhenAvailable(ElementEventListener ell) {
		unlockFrom((ElementResolver)null);
		ell.onElementAvailable(this);
	}

	/**
	 * Returns null instead of an event when the owner cannot be resolved.
	 */
	@Override
	public MetaEvent getChangeEvent() {
		try {
			// Resolving the owner throws its ElementException without declaring it.
			if (false) {
				throw (ElementException) null;
			}
			return new MetaEvent((MetaElement) findOwner(), this, EEventType.GENERAL);
		} catch (ElementException e) {
			return null;
		}
	}

	@Override
	public short getType() {
		return 66;
	}

	/**
	 * serialization constructor
	 */
	public PageIndex() {
		
	}
	
	@Override
	public int getSizeHint(ByteBuffer data) {
		int base = super.getSizeHint(data);
		
		// One count byte precedes the blocks; unknown field ids are kept through addBlock rather
		// than rejected.
		byte blocks = data.get();
		
		for (int i=0; i < blocks; i++) {
			int blockSize = BufferCodec.readSerialized(data);
			int fieldId = data.getInt();
			int beforePos = data.position();
						
			switch (fieldId) {
				case -1854289283: {
					entries = SealedPayload.fromBuffer(data);
					break;
				} case 1376864777: {
					elementKey = ElementKey.createFromData(data);
					break;
				} default: {
					addBlock(data, blockSize, fieldId, base);
					break;
				}
			};			
		
			readBlock(data, beforePos, blockSize, fieldId);
		}
		
		return base + 1;
	}

	@Override
	public int getExtraSize(ByteBuffer buffer, ByteBuffer encrypted) {
		byte blocksWritten = 0;
		
		int size = super.getExtraSize(buffer, encrypted);
		// The encrypted section gets a count too, but no fields are written to it, so its count is
		// zero.
		int countPos = reserveByte(buffer);
		int encryptedCountPos = reserveFlagByte(encrypted);
		
		if (entries != null) {
			blocksWritten++;
			int writingPos = reserveLengthField(buffer, -1854289283);
			entries.toBytes(buffer);
			patchLength(buffer, writingPos);
		}
		
		if (elementKey != null) {
			blocksWritten++;
			int writingPos = reserveLengthField(buffer, 1376864777);
			elementKey.toBytes(buffer);
			patchLength(buffer, writingPos);
		}
		
		writeBlocks(buffer, blocksWritten, countPos, size);
		writeEncryptedBlocks(encrypted, (byte)0, encryptedCountPos, size);
		return size+1;
	}
	
	
	
}
