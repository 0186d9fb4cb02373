/*
 * Re-keys a group element that has no key tree. It replaces the element's secondary key and
 * reinitializes the element against the key group found by the anchor key. It then seals the new
 * read key again for each user in targetKeys. The relations produced and the signing key are
 * written as blocks, so getCommitHook and verifyAccess still have them after the transaction is
 * read back.
 */
package app.elements;

import app.access2.Group;
import app.access2.Group2;
import app.access2.GroupElement;
import app.access2.PagedElementList;
import app.access2.SealedKey;
import app.messages2.KeyRelationsMessage;
import app.protocol.SignedAckMessage;
import app.protocol.SignedMessage;
import app.transaction3.TransactionElements;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.DeferredSignedMessage;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import crypto2.PrivateKey;
import fetch.ElementResolver;
import keys.KeyEnvelope;
import meta.element.MetaElement;
import app.element.UserElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class ReshareTransaction extends AbstractTransaction {
	private KeyRelationsMessage relations;
	ElementKey anchorKey;
	/**
	 * Set in perform from the readable group's getPublicKey and read by verifyAccess. It is
	 * written as its own block, so a read-back copy still has it.
	 */
	private PrivateKey signature3;
	/**
	 * A raw list of ElementKey. It is package-visible, and this class never adds to it; perform
	 * resolves a user element and a membership for each entry.
	 */
	ArrayList targetKeys = new ArrayList();

	public ReshareTransaction(GroupElement groupElement) {
		super(groupElement.getKey(), groupElement.getKey());
		relations = new KeyRelationsMessage(groupElement.getKey());
		anchorKey = groupElement.getRootKey();
		// The constructor captures the root key as the anchor and requires a group without a key
		// tree. perform checks the key-tree condition again on the element it actually receives.
		assert !groupElement.hasKeyTree();
		assert anchorKey != null;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

	@Override
	public ElementKey[] getExtraKeys() {
		// Returning the anchor as an extra key pairs with perform, which looks the anchor up
		// through getByKeys.
		return new ElementKey[] { anchorKey };
	}

	@Override
	protected void addTargetFinders(ArrayList results) {
		super.addTargetFinders(results);
		results.add(new KeyCollectionHandler(this));
	}

	@Override
	protected void perform(TransactionElements elements)
			throws ElementUndecryptableException, NullKeyElementException,
			TransactionExecutionException {
		GroupElement groupElement = (GroupElement) elements.getOwnElements()[0];
		if (groupElement.hasKeyTree()) {
			throw new TransactionSilentAbortException();
		}
		Group group = groupElement.getReadableElement();
		assert group.isAdmin();
		Group2 group2 = (Group2) groupElement.getCryptoContext()
				.getByKeys(groupElement.getKey(), anchorKey);
		signature3 = group.getPublicKey();
		// The current secondary key is loaded by unlocking with the readable group before it is
		// overwritten with a fresh default key. reinitialize runs only after the new key is in
		// place.
		if (groupElement.getContentInfo().getSecondaryKey() == null) {
			groupElement.unlockWith(group);
			assert groupElement.getContentInfo().getSecondaryKey() != null;
		}
		groupElement.getContentInfo().setSecondaryKey(
				SymmetricKey.newDefaultKey());
		groupElement.reinitialize(group2, elements);
		ElementResolver resolver = groupElement.getCryptoContext();
		try {
			// This replaces the relations set up by the constructor, so each run of perform starts
			// from an empty list.
			relations = new KeyRelationsMessage(groupElement.getKey());
			for (Iterator iterator = targetKeys.iterator(); iterator.hasNext();) {
				ElementKey targetKey = (ElementKey) iterator.next();
				UserElement userElement = (UserElement) resolver.findElement(new KeyKey(targetKey));
				KeyEnvelope membership = group2.getMembership(targetKey);
				Group group3 = group2.getMember(membership.getElementKey());
				PagedElementList accessList = group3.getAccessList();
				SealedKey sealedkey = accessList.getOrAppendWritablePage(
						groupElement, elements).addKey(elements, accessList,
						accessList.translateKey(groupElement.getReadKey()),
						userElement, group3, membership.hasFixedKey());
				// A fixed-key membership records the group key as the relation's first key; any
				// other membership records getTargetKey() instead.
				relations.addRelation(new ElementRelation((membership
						.hasFixedKey()) ? groupElement.getKey()
						: getTargetKey(), groupElement.getKey(), userElement
						.getKey(), sealedkey, null));
			}
		} catch (KeyVersionException e) {
			throw new TransactionExecutionException(e);
		}
	}

	@Override
	protected SignedMessage verifyAccess(MetaElement[] metaElements,
			MetaElement[] others) throws ElementUndecryptableException,
			NullKeyElementException {
		GroupElement groupElement = (GroupElement) metaElements[0];
		Group group = groupElement.getSigningKey();
		// Signs with the group element's signing key and the signature3 value captured in perform
		// or restored by getSizeHint.
		DeferredSignedMessage signedMessage = new DeferredSignedMessage(group,
				groupElement.getKey(), signature3);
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
			case -969134960: // PrivateKey
				signature3 = PrivateKey.fromBuffer(buffer);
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
		// Writes signature3 before relations, and b counts the blocks written. The count is 2
		// after perform and 1 for a freshly built transaction, whose constructor sets relations
		// but not signature3.
		if (signature3 != null) {
			++b;
			targetSize = reserveLengthField(buffer, -969134960);
			signature3.toBytes(buffer);
			patchLength(buffer, targetSize);
		}
		if (relations != null) {
			++b;
			targetSize = reserveLengthField(buffer, -1420601579);
			relations.toBytes(buffer);
			patchLength(buffer, targetSize);
		}
		writeBlocks(buffer, (byte) b, blockIndex, bodySize);
		return bodySize + 1;
	}

	public ReshareTransaction() {
	}

	@Override
	public short getType() {
		return (short) 170;
	}
}
