/*
 * Extends the multi-target transaction with favorites handling. After the superclass applies its
 * keys and links, perform adds every target bound by the subfolder finder to the favorites of the
 * viewed element, and once the transaction is committed, publishTo refreshes the link manager's
 * item info for those links. The viewed element's key is held in folderKey, and the serialized
 * body adds no fields of its own.
 */
package app.transactions;

import app.element.FavoritesElement;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import services.ServiceLocator;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

public class DirectoryUpdateTransaction extends MultiTargetTransaction {

	/**
	 * Null lists become empty arrays, so the superclass always gets arrays; the replacement
	 * element is what the superclass treats as the folder.
	 */
	public DirectoryUpdateTransaction(FavoritesElement viewedElement,
			FavoritesElement replacement,ArrayList keys,ArrayList ids) {
		super(replacement,
				keys == null ? new ElementKey[0] :
					(ElementKey[]) keys.toArray(new ElementKey[keys.size()]),
				ids == null ? new OwnedPayloadRecord[0] :
				(OwnedPayloadRecord[]) ids.toArray(new OwnedPayloadRecord[ids.size()]));
		// Assigned after super returns, so it is not yet set while the superclass constructor
		// runs.
		folderKey = viewedElement.getKey();
	}
	ElementKey folderKey;
	
	@Override
	protected void addTargetFinders(ArrayList finders) {
		super.addTargetFinders(finders);
		// Adds a ParentListProvider for this transaction after the superclass finders.
		finders.add(new ParentListProvider(this));
	}

	@Override
	protected void perform(TransactionElements elements) throws TransactionSilentAbortException {
		// Superclass work runs first: access keys, links and per-key sharing changes.
		super.perform(elements);
		
		// Looks up the viewed element in this transaction's element set by the pair of getKey2()
		// and folderKey.
		FavoritesElement replaced = 
			(FavoritesElement) elements.
				getElement(new KeyKey(getKey2(),folderKey));
		// Every link in every binding value is favorited; a failure for any one of them aborts the
		// whole transaction silently.
		for (ElementLink[] links2 : (Collection<ElementLink[]>) targetFinder.getBindings().values()) {
			for (ElementLink l : links2) {
				try {
					replaced.getFavorites().favorite(l.getTargetKey());
				} catch (TransactionExecutionException e) {
					throw new TransactionSilentAbortException(e);
				}
			}
		}
	}
	
	@Override
	protected void publishTo(MetaElement[] updates, MetaElement[] notifications,
						     EventManager destination) {
		super.publishTo(updates, notifications, destination);
		// Refreshes only after a commit; a lookup error for one link is ignored so the remaining
		// links still refresh.
		if (isCommitted()) {			
			for (ElementLink[] links2 : (Collection<ElementLink[]>) targetFinder.getBindings().values()) {
				for (ElementLink l : links2) {
					try {
						// lets the ElementException catch below compile; it is thrown without being declared
						if (false) {
						    throw (ElementException) null;
						}
						ServiceLocator.getSession().getLinkManager()
								.getItemInfoByKeyKey(l.getKeyPair()).refresh();
					} catch (ElementException r) {
						// ignored
					}
				}
			}
		}
	}
	
	public DirectoryUpdateTransaction() {
		super();
	}
	
	@Override
	public short getType() {
		return 196;
	}
	
	@Override
	public int getBodySize(ByteBuffer data) {
		int base = super.getBodySize(data);
		byte fields = 0;
		// Still reserves and writes a zero field count, so readers see the same layout as in
		// classes that have fields.
		int fieldCountOffset = reserveByte(data);
		
		writeBlocks(data,fields,fieldCountOffset,base);
		return base + 1;
	}
	
	
	@Override
	public int getSizeHint(ByteBuffer data) {
		int base = super.getSizeHint(data);
		
		// There are no own IDs, so every field read goes to addBlock and is kept.
		byte fields = data.get();
		for (int f = 0; f < fields; f++) {
			int size = BufferCodec.readSerialized(data);
			int fieldID = data.getInt();
			int position = data.position();			
			switch (fieldID) {
			default:
				addBlock(data, size, fieldID, base);
				break;
			}
			readBlock(data,position,size,fieldID);
		}
		return base + 1;
	}
}
