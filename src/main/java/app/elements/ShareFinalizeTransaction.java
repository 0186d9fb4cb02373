/*
 * Extends the share removal with a finalizing pass. After ShareTransaction.perform has removed the
 * keys, this class rotates keys through one KeyChainTargetFinder per page element key and then
 * processes the folder root through a KeyedTargetFinder. Both kinds of finder are also given to
 * addTargetFinders, after the inherited ones.
 */
package app.elements;

import app.access2.Group;
import app.access2.GroupElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.targetfinder.KeyChainTargetFinder;
import com.lanladex.domain.meta.transactions.targetfinder.KeyedTargetFinder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ShareFinalizeTransaction extends ShareTransaction {

	private ArrayList fileTargetFinders;
	private KeyedTargetFinder folderTargetFinder;

	@Override
	protected void initTargetFinders(HashMap map, ElementKey... keys) {
		super.initTargetFinders(map, keys);
		// This override runs from the ShareTransaction constructor, before this class's
		// constructor body. fileTargetFinders keeps its value only because it has no field
		// initializer to reset it.
		fileTargetFinders = new ArrayList();
		ElementKey[] elementKeys;
		int length = (elementKeys = keys).length;
		for (int len = 0; len < length; ++len) {
			ElementKey key = elementKeys[len];
			fileTargetFinders.add(new KeyChainTargetFinder(key));
		}
	}

	@Override
	protected void addTargetFinders(ArrayList results) {
		super.addTargetFinders(results);
		// The folder finder is added after the inherited finders and KeyIndexHandler, followed by
		// one entry per file finder; the loop adds each finder in its update clause.
		results.add(folderTargetFinder);
		KeyChainTargetFinder targetFinder;
		for (Iterator iterator = fileTargetFinders.iterator(); iterator
				.hasNext(); results.add(targetFinder)) {
			targetFinder = (KeyChainTargetFinder) iterator
					.next();
		}
	}

	public ShareFinalizeTransaction(ElementKey key1, ElementKey key2,
			ElementKey key3) {
		super(key1, key2, key3);
		// Set after super returns, unlike fileTargetFinders. It is built over key1, the key the
		// parent passes as both of its own keys.
		folderTargetFinder = new KeyedTargetFinder(key1);
	}

	@Override
	protected boolean isTransactional() {
		return false;
	}

	@Override
	protected void perform(TransactionElements elements)
			throws ElementUndecryptableException, NullKeyElementException,
			TransactionExecutionException {
		// The inherited removals run first; the key rotation and root processing below then work
		// on the same elements.
		super.perform(elements);
		try {
			GroupElement groupElement = (GroupElement) elements
					.findElement(new KeyKey(getKey2()));
			Group group = groupElement.getReadableElement();
			assert group.isAdmin() && group.isReadable();
			Iterator iterator = fileTargetFinders.iterator();
			while (iterator.hasNext()) {
				KeyChainTargetFinder finder = (KeyChainTargetFinder) iterator
						.next();
				finder.rotateKeys(groupElement, elements);
			}
			folderTargetFinder.processRoot(groupElement, elements);
		} catch (KeyLinksException e) {
			throw new TransactionExecutionException(e);
		}
	}

	@Override
	public short getType() {
		return (short) 177;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		int b = buffer.get();
		for (int i = 0; i < b; ++i) {
			int blockSize = BufferCodec.readSerialized(buffer);
			int blockType = buffer.getInt();
			int position = buffer.position();
			addBlock(buffer, blockSize, blockType, sizeHint);
			readBlock(buffer, position, blockSize, blockType);
		}
		return sizeHint + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int bodySize = super.getBodySize(buffer);
		int blockIndex = reserveByte(buffer);
		writeBlocks(buffer, (byte) 0, blockIndex, bodySize);
		return bodySize + 1;
	}

	public ShareFinalizeTransaction() {
	}
}
