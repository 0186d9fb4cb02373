/*
 * Takes keys out of a group's access lists and records each removal as a declined relation. The
 * version target finders then apply the removals and, where they hold a key map, rewrite keys.
 * Construction opens a PageIndex through the service locator's resolver to get the link key and
 * the page element key. Only relations, linkedKeys, signature2 and flag are written to the body;
 * the other maps and the finders exist only on the instance that was built.
 */
package app.elements;

import app.access2.Group;
import app.access2.GroupElement;
import app.access2.KeyBlock;
import app.access2.PageIndex;
import services.ServiceLocator;
import app.messages2.KeyRelationsMessage;
import app.protocol.SignedAckMessage;
import app.protocol.SignedMessage;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.DeferredSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import com.lanladex.domain.meta.transactions.targetfinder.KeyVersionTargetFinder;
import crypto2.PrivateKey;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShareTransaction extends AbstractTransaction {
	private KeyRelationsMessage relations;
	/**
	 * Maps each removed key to the link key of the KeyBlock that holds it. perform iterates this
	 * map, and getExtraKeys exports its keys.
	 */
	HashMap targetKeys;
	/**
	 * Maps each removed key to the key that collectTargets adds as a target and that perform uses
	 * as the relation's third key. This is the only map written to the body.
	 */
	HashMap linkedKeys;
	private PrivateKey signature2;
	HashMap keyMapping;
	private boolean flag;
	private String message;
	private ArrayList targetFinders;

	public ShareTransaction(ElementKey key1, ElementKey key2, ElementKey key3) {
		super(key1, key1);
		linkedKeys = new HashMap();
		linkedKeys.put(key2, key3);
		message = null;
		// The page is opened at the pair (key1, key2). Its link key becomes the single targetKeys
		// value, and its element key becomes the single target finder key.
		PageIndex pageIndex = (PageIndex)  ServiceLocator.getInstance().getResolver().openElement(null, new KeyKey(key1, key2), true);
		targetKeys = new HashMap();
		targetKeys.put(key2, pageIndex.getLinkKey());
		initTargetFinders(targetKeys, pageIndex.getElementKey());
		keyMapping = new HashMap();
		flag = true;
	}

	protected void initTargetFinders(HashMap map, ElementKey... keys) {
		targetFinders = new ArrayList();
		ElementKey[] elementKeys;
		int length = (elementKeys = keys).length;
		for (int len = 0; len < length; ++len) {
			ElementKey key = elementKeys[len];
			targetFinders.add(new KeyVersionTargetFinder(key, map.keySet()));
		}
	}

	@Override
	public ElementKey[] getExtraKeys() {
		ArrayList list = new ArrayList(targetKeys.keySet());
		KeyVersionTargetFinder targetFinder;
		// The update clause runs collectRemoved after each finder is fetched, so every finder adds
		// its removed keys to the list once.
		for (Iterator iterator = targetFinders.iterator(); iterator
				.hasNext(); targetFinder.collectRemoved(list)) {
			targetFinder = (KeyVersionTargetFinder) iterator.next();
		}

		return (ElementKey[]) list.toArray(new ElementKey[list.size()]);
	}

	@Override
	protected void addTargetFinders(ArrayList results) {
		super.addTargetFinders(results);
		KeyVersionTargetFinder targetFinder;
		for (Iterator iterator = targetFinders.iterator(); iterator.hasNext(); results
				.add(targetFinder)) {
			targetFinder = (KeyVersionTargetFinder) iterator.next();
		}

		results.add(new KeyIndexHandler(this));
	}

	@Override
	protected boolean isTransactional() {
		return false;
	}

	@Override
	protected void perform(TransactionElements elements)
			throws ElementUndecryptableException, NullKeyElementException,
			TransactionExecutionException {
		GroupElement groupElement = (GroupElement) elements.findElement(new KeyKey(getKey2()));
		ElementKey elementKey = groupElement.getKey();
		Iterator iterator = targetKeys.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			KeyBlock keyBlock = (KeyBlock) elements.findElement(new KeyKey(
					elementKey, (ElementKey) entry.getValue()));
			Group group = groupElement.resolveKeyState(
					(ElementKey) keyMapping.get(entry.getKey()), false);
			// A null result from removeKey aborts the whole transaction silently. Otherwise a
			// relation declined with message is recorded.
			if (keyBlock.removeKey(group.getAccessList(),
					(ElementKey) entry.getKey()) != null) {
				ElementRelation relation = new ElementRelation(getTargetKey(),
							elementKey, (ElementKey) linkedKeys.get(entry
									.getKey()));
				relation.decline2(elementKey, message);
				relations = new KeyRelationsMessage(elementKey);
				relations.addRelation(relation);
			} else {
				throw new TransactionSilentAbortException();
			}
		}
		Group group1 = groupElement.getSigningKey();
		for (Iterator it = targetFinders.iterator(); it
				.hasNext();) {
			KeyVersionTargetFinder targetFinder = (KeyVersionTargetFinder) it.next();
			targetFinder.applyRemoved(elements, groupElement);
			if (targetFinder.hasKeyMap()) {
				// signature2 is captured only for a finder whose root key equals the signing key's
				// own key. When set, verifyAccess signs with it instead of using the inherited
				// check.
				if (targetFinder.getRootKey().equals(group1.getKey())) {
					signature2 = group1.getPublicKey();
				}
				targetFinder.applyKeys(groupElement, elements);
			}
		}
	}

	@Override
	protected Collection collectTargets(MetaElement[] metaElements) {
		Collection collection = super.collectTargets(metaElements);
		// Each linked value, which is key3 for a freshly built transaction, is added as a target
		// of its own.
		Iterator iterator = linkedKeys.values().iterator();
		while (iterator.hasNext()) {
			ElementKey elementKey = (ElementKey) iterator.next();
			collection.add(new KeyKey(elementKey));
		}
		return collection;
	}

	@Override
	protected SignedMessage verifyAccess(MetaElement[] metaElements, MetaElement[] others)
			throws ElementUndecryptableException, NoClearanceAnchorElementException,
			NullKeyElementException, TransactionExecutionException {
		// No finder with a key map matched the signing key, so the inherited access check applies.
		if (signature2 == null) {
			return super.verifyAccess(metaElements, others);
		}
		GroupElement groupElement = (GroupElement) metaElements[0];
		DeferredSignedMessage signedMessage = new DeferredSignedMessage(
				groupElement.getSigningKey(), groupElement.getKey(), signature2);
		return new SignedAckMessage(signedMessage);
	}

	@Override
	protected KeyRelationsMessage getCommitHook() {
		return relations;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int sizeHint = super.getSizeHint(buffer);
		int b = buffer.get();
		for (int i = 0; i < b; ++i) {
			int blockSize = BufferCodec.readSerialized(buffer);
			int blockType = buffer.getInt();
			int position = buffer.position();
			switch (blockType) {
			case -1420601579: // KeyRelationsMessage
				relations = (KeyRelationsMessage) ObjectSerializer.INSTANCE
						.getSerializationManager().readFrom(buffer);
				break;
			case -902327211: // Boolean
				flag = BufferCodec.readBoolean(buffer);
				break;
			case 1391929303: // PrivateKey
				signature2 = PrivateKey.fromBuffer(buffer);
				break;
			case 395858428: // HashMap
				// The map is rebuilt from a compact count followed by pairs of keys, replacing any
				// map made by a constructor.
				int count = BufferCodec.readCompactInt(buffer);
				linkedKeys = new HashMap();
				for (int k = 0; k < count; ++k) {
					ElementKey key1 = ElementKey.createFromData(buffer);
					ElementKey key2 = ElementKey.createFromData(buffer);
					linkedKeys.put(key1, key2);
				}
				break;
			default:
				addBlock(buffer, blockSize, blockType, sizeHint);
				break;
			}
			readBlock(buffer, position, blockSize, blockType);
		}
		return sizeHint + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int bodySize = super.getBodySize(buffer);
		int b = 0;
		int blockIndex = reserveByte(buffer);
		int targetSize;
		if (relations != null) {
			++b;
			targetSize = reserveLengthField(buffer, -1420601579);
			relations.toBytes(buffer);
			patchLength(buffer, targetSize);
		}
		if (linkedKeys != null) {
			++b;
			targetSize = reserveLengthField(buffer, 395858428);
			int entries = linkedKeys.size();
			// The count goes first, and entries is decremented for each pair written; the assert
			// checks that iteration produced exactly size() pairs.
			BufferCodec.putVarInt(entries, buffer);
			Iterator iterator = linkedKeys.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				ElementKey key1 = (ElementKey) entry.getKey();
				ElementKey key2 = (ElementKey) entry.getValue();
				key1.toBytes(buffer);
				key2.toBytes(buffer);
				--entries;
			}
			assert entries == 0;
			patchLength(buffer, targetSize);
		}
		if (signature2 != null) {
			++b;
			targetSize = reserveLengthField(buffer, 1391929303);
			signature2.toBytes(buffer);
			patchLength(buffer, targetSize);
		}
		// The Boolean block is always written, so b is at least 1. A freshly built transaction
		// writes linkedKeys and flag, giving 2. After perform with a matching finder, relations
		// and signature2 raise the count to 4.
		++b;
		targetSize = reserveLengthField(buffer, -902327211);
		BufferCodec.putBoolean(flag, buffer);
		patchLength(buffer, targetSize);
		writeBlocks(buffer, (byte) b, blockIndex, bodySize);
		return bodySize + 1;
	}

	public ShareTransaction() {
	}

	@Override
	public short getType() {
		return (short) 178;
	}
}
