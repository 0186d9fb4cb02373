/*
 * Tracks a two-way chain of KeyBlock pages by its first and last page keys, optional directory and
 * file counts, and the wrapped key that protects the page entries. New pages are only appended at
 * the tail through getOrAppendWritablePage. rekeyPages and verifyPages walk the chain by looking
 * up KeyKey(owner key, page key), and the key given to them must unwrap keyState. getSizeHint and
 * getBodySize read and write the fields as id-tagged blocks.
 */
package app.access2;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementIsNotInCacheElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import app.transaction3.TransactionElements;
import fetch.ElementResolver;
import cipher.EncryptedKey;
import cipher.SymmetricKey;

import java.nio.ByteBuffer;

public class PagedElementList extends SerialObject implements Cloneable {

	/**
	 * Key of the head page; it equals lastPageKey while the chain has one page.
	 */
	private ElementKey firstPageKey;
	
	private ElementKey lastPageKey;	
	
	/**
	 * -1 if directory and file counts are not tracked
	 */	
	private int dirCount = -1;
	
	private int fileCount;
	
	/**
	 * encrypted key of the page entries
	 */
	private EncryptedKey keyState;	
	
	/**
	 * @param trackingFolder whether directory and file counts are tracked
	 * @throws NullKeyElementException 
	 * @throws ElementUndecryptableException 
	 */
	public PagedElementList(GroupElement connection, TransactionElements elements, boolean trackingFolder) throws ElementUndecryptableException, NullKeyElementException {
		super();
		KeyBlock firstPage = new KeyBlock(connection);
		// The first page goes into the transaction's elements, where getOrAppendWritablePage later
		// finds it by key.
		elements.addElement(firstPage);
			
		firstPageKey = firstPage.getKey();
		lastPageKey = firstPage.getKey();
		dirCount = trackingFolder ? 0 : -1;
		fileCount = 0;
		
		assert firstPageKey != null;
		assert lastPageKey != null;
		
		// Wraps a fresh key from SymmetricKey.newDefaultKey under the connection's read key; later
		// unwrapping needs that same key.
		keyState = new EncryptedKey(connection.getReadKey(), SymmetricKey.newDefaultKey());			
	}
	
	/**
	 * Take the current writable page and append a new one if this is full. 
	 */
	public KeyBlock getOrAppendWritablePage(GroupElement connection, TransactionElements elements) {
		// The tail page must be findable through the transaction elements under the connection's
		// key.
		KeyBlock elem = (KeyBlock)elements.findElement(new KeyKey(connection.getKey(), lastPageKey));
		
		if (elem.isFull()) {
			// The new page takes the full page's key as its previous link, and the full page gets
			// the new key as its next link, keeping the chain walkable both ways.
			KeyBlock newPage = new KeyBlock(connection, elem.getKey());
			
			elem.setNextBlockKey(newPage.getKey());
			lastPageKey = newPage.getKey();
			
			elements.addElement(newPage);
			return newPage;
		}
		return elem;
	}
	
	public boolean isTracking() {
		if (dirCount >= 0) {
			return true;
		}
		return false;
	}
	
	public void setCounts(int dirCount, int fileCount) {
		this.dirCount = dirCount;
		this.fileCount = fileCount;
	}
	
	/**
	 * Activated keys count as directories, others as files; adding an activated key to counts (2,
	 * 5) gives (3, 5).
	 */
	public void onEntryAdded(SealedKey key) {
		if (isTracking()) {
			if (key.isActivated()) {
				dirCount++;
			} else {
				fileCount++;
			}
		}
	}
	
	/**
	 * Moves one entry from files to directories, e.g. (3, 5) becomes (4, 4).
	 */
	public void swapCounts() {
		if (isTracking()) {
			fileCount--;
			dirCount++;
		}
	}
	
	public void onEntryRemoved(SealedKey key) {
		if (isTracking()) {
			if (key.isActivated()) {
				dirCount--;
			} else {
				fileCount--;
			}	
		}
	}
	
	/**
	 * Moves the page entries to the next key version, walking from the last
	 * page back to the first one.
	 */
	public void rekeyPages(ElementResolver elements, ElementKey own, SymmetricKey sk) throws KeyVersionException  {
		// The old key must be unwrapped before keyState is replaced, because the pages are
		// re-encrypted from it; the new key is its next version, wrapped under the same sk.
		SymmetricKey oldKey = keyState.decryptKey(sk);
		SymmetricKey newKey = oldKey.nextVersion();
		keyState = new EncryptedKey(sk, newKey);
	
		KeyBlock current = (KeyBlock)elements.findElement(new KeyKey(own, lastPageKey));
		
		// Walks from the tail to the head over previous links, stopping after the page that
		// reports isFirst.
		do {
			current.reencryptKeys(oldKey, newKey);
			
			if (!current.isFirst()) {
				current = (KeyBlock)elements.findElement(new KeyKey(own, current.getPreviousBlockKey()));
			} else {
				return;
			}
		} while (true);
	}
	
	/**
	 * Re-wraps the same entries key: a key wrapped under A becomes wrapped under B after
	 * setKeyState(A, B).
	 */
	public void setKeyState(SymmetricKey sourceKey, SymmetricKey sk) throws KeyVersionException {
		keyState = new EncryptedKey(sk, translateKey(sourceKey));	
	}

	/**
	 * check the referenced entries
	 */
	public void verifyPages(ElementResolver resolver, ElementKey own, SymmetricKey sk) throws KeyVersionException {
		// Only assertions check anything here, though lookups run either way: each entry must
		// decrypt to type 11, and each referenced PageIndex must link back to the page holding it.
		SymmetricKey oldKey = keyState.decryptKey(sk);
		
		try {
			// findElement throws ElementIsNotInCacheElementException without declaring it.
			if (false) {
				throw (ElementIsNotInCacheElementException) null;
			}
			// Forward pass from the head; a page missing from the cache ends this pass, while a
			// missing index only skips that entry.
			ElementKey current = firstPageKey;
			KeyBlock elem;
			while (current != null) {
				elem = (KeyBlock)resolver.findElement(new KeyKey(own, current));
				
				for (SealedKey ref : elem.getKeys()) {
					assert ref.decryptKey(oldKey).getElementType() == 11;
					
					try {
						if (false) {
							throw (ElementIsNotInCacheElementException) null;
						}
						PageIndex index = (PageIndex)resolver.findElement(new KeyKey(own, ref.getOwnerKey()));
						assert index.getLinkKey().equals(current);
					} catch(ElementIsNotInCacheElementException eicee) {}
				}
			
				current = elem.getNextBlockKey();
			}
			
		} catch (ElementIsNotInCacheElementException eicee) {
			// do nothing
		}
		
		try {
			if (false) {
				throw (ElementIsNotInCacheElementException) null;
			}
			// Backward pass from the tail over previous links, with the same checks.
			ElementKey current = lastPageKey;
			KeyBlock elem;
			while (current != null) {
				elem = (KeyBlock)resolver.findElement(new KeyKey(own, current));
				
				for (SealedKey ref : elem.getKeys()) {
					assert ref.decryptKey(oldKey).getElementType() == 11;
					
					try {
						if (false) {
							throw (ElementIsNotInCacheElementException) null;
						}
						PageIndex index = (PageIndex)resolver.findElement(new KeyKey(own, ref.getOwnerKey()));
						assert index.getLinkKey().equals(current);
					} catch(ElementIsNotInCacheElementException eicee) {}
				}
			
				current = elem.getPreviousBlockKey();
			}
			
		} catch (ElementIsNotInCacheElementException eicee) {
			// do nothing, can not load element
		}
	}
	
	/**
	 * The parameter shadows the field: the stored keyState is unwrapped with the key passed in.
	 */
	public SymmetricKey translateKey(SymmetricKey keyState) throws KeyVersionException {
		return this.keyState.decryptKey(keyState);
	}
	
	/**
	 * @return false if we have more than one page
	 */
	public boolean isSinglePage() {
		return firstPageKey.equals(lastPageKey);
	}

	public ElementKey getLastPageKey() {
		return lastPageKey;
	}
	
	@Override
	public PagedElementList clone() {
		try {
			return (PagedElementList)super.clone();
		} catch (CloneNotSupportedException e) {
			// should never happen!
			throw new ApplicationRuntimeException(e);
		}
	}

	@Override
	public short getType() {
		return 310;
	}
	
	/**
	 * to enable generic object creation
	 */
	public PagedElementList() {
		
	}

	@Override
	public int getSizeHint(ByteBuffer data) {
		int base = super.getSizeHint(data);
		
		// Known field ids fill the matching fields and unknown ones go to addBlock; a field absent
		// from the data keeps its current value, e.g. dirCount stays -1 on a fresh instance.
		byte blocks = data.get();
		
		for (int i=0; i < blocks; i++) {
			int blockSize = BufferCodec.readSerialized(data);
			int fieldId = data.getInt();
			int beforePos = data.position();
						
			switch (fieldId) {
				case -1459651500: {
					lastPageKey = ElementKey.createFromData(data);
					break;
				} case -294837933: {
					fileCount = BufferCodec.readIntValue(data);
					break;
				} case 132783982: {
					firstPageKey = ElementKey.createFromData(data);
					break;
				} case 358170677: {
					keyState = EncryptedKey.fromBuffer(data);
					break;
				} case 1858299066: {
					dirCount = BufferCodec.readIntValue(data);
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
	public int getBodySize(ByteBuffer buffer) {
		// A list built by the constructor writes five blocks, since all three optional fields are
		// set there.
		byte blocksWritten = 0;
		int size = super.getBodySize(buffer);
		int countPos = reserveByte(buffer);
		
		// the directory count is always written
		int dirCountPos = reserveLengthField(buffer, 1858299066);
	    // A dirCount of -1 is written as is, so the tracking-off state survives a round trip.
	    BufferCodec.putInt(dirCount, buffer);
	    patchLength(buffer, dirCountPos);
	    
		blocksWritten++;
		
		if (firstPageKey != null) {
			blocksWritten++;
			int writingPos = reserveLengthField(buffer, 132783982);
			firstPageKey.toBytes(buffer);
			patchLength(buffer, writingPos);
		}
		
		if (lastPageKey != null) {
			blocksWritten++;
			int writingPos = reserveLengthField(buffer, -1459651500);
			lastPageKey.toBytes(buffer);
			patchLength(buffer, writingPos);
		}
		
		if (keyState != null) {
			blocksWritten++;
			int writingPos = reserveLengthField(buffer, 358170677);
			keyState.toBytes(buffer);
			patchLength(buffer, writingPos);
		}
		
	    // the file count is always written
		blocksWritten++;
		int fileCountPos = reserveLengthField(buffer, -294837933);
	    BufferCodec.putInt(fileCount, buffer);
	    patchLength(buffer, fileCountPos);
		
		writeBlocks(buffer, blocksWritten, countPos, size);
		return size+1;
	}
}
