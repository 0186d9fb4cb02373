/*
 * Creates a new group element from parent and owner data, links it to its parent, and seals the
 * group's read key for the parent user element through the signing key's access list. perform
 * records the resulting key relation. It also records a named public entry when flagTwo is set or
 * the element is public. These two messages are the only state this class writes to the body, and
 * they are handed out through the commit and cache hooks.
 */
package app.elements;

import app.access2.Group;
import app.access2.GroupElement;
import app.access2.SealedKey;
import app.messages2.BaseMessage;
import app.messages2.KeyRelationsMessage;
import app.protocol.SignedAckMessage;
import app.protocol.SignedMessage;
import app.sync.GroupInfo;
import app.transaction3.TransactionElements;
import cipher.SymmetricKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.DeferredSignedMessage;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import crypto2.KeyPairHolder;
import files.NamedElementKey;
import meta.element.MetaElement;
import app.element.UserElement;
import services.ServiceLocator;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class CreateElementTransaction extends AbstractTransaction {
	private boolean flagOne;
	private boolean flagTwo;
	private GroupInfo parentInfo;
	private KeyPairHolder ownerInfo;
	private BaseMessage publicElement;
	private KeyRelationsMessage relations;

	@Override
	protected void perform(TransactionElements elements) throws ElementUndecryptableException, NullKeyElementException,
			TransactionExecutionException {
		try {
			GroupElement groupElement = new GroupElement(elements,
					parentInfo, ownerInfo, flagOne, flagTwo);
			// updateParentRef links the new element to getOwner2() and the target key, stamped
			// with the element's own creation time, before the element is added to the
			// transaction's elements.
			groupElement.updateParentRef(getOwner2(), getTargetKey(),
					groupElement.getCreatedTime());
			UserElement userElement = groupElement.getParent();
			elements.addElement(groupElement);
			Group group = groupElement.getSigningKey();
			app.access2.PagedElementList accessList = group.getAccessList();
			// The read key is translated through the access list, then sealed for the parent user
			// on a writable page, which is appended if none exists. The final true sits where
			// ReshareTransaction passes membership.hasFixedKey().
			SymmetricKey symmetricKey = accessList.translateKey(groupElement
					.getReadKey());
			SealedKey sealedkey = accessList.getOrAppendWritablePage(
					groupElement, elements).addKey(elements, accessList,
					symmetricKey, userElement, group, true);
			relations = new KeyRelationsMessage(groupElement.getKey());
			// The group key fills both of the relation's first two slots, followed by the parent
			// user's key and the sealed key.
			relations.addRelation(new ElementRelation(groupElement.getKey(),
					groupElement.getKey(), userElement.getKey(),
					sealedkey, null));
			if (flagTwo || groupElement.isPublic()) {
				publicElement = new NamedElementKey(
						groupElement.getKey(), groupElement.getCurrentUser()
								.getOwner().getLabel());
			}
		} catch (InvalidFileNameException e1) {
			// InvalidFileNameException is rethrown as an unchecked exception, since perform does
			// not declare it. KeyVersionException becomes a checked TransactionExecutionException.
			throw new ApplicationRuntimeException(e1);
		} catch (KeyVersionException e) {
			throw new TransactionExecutionException(e);
		}
	}

	@Override
	public BaseMessage getCacheHook() {
		// Null unless perform took the public branch or getSizeHint read the block back.
		return publicElement;
	}

	@Override
	public KeyRelationsMessage getCommitHook() {
		return relations;
	}

	@Override
	protected SignedMessage verifyAccess(MetaElement[] metaElements, MetaElement[] others)
			throws ElementUndecryptableException, NullKeyElementException {
		// The group element is taken from others, not from metaElements. Its signing key's public
		// key is passed along with an OwnerWriteScope built over this transaction and that
		// element.
		GroupElement groupElement = (GroupElement) others[0];
		DeferredSignedMessage signedMessage = new DeferredSignedMessage(
				new OwnerWriteScope(this, groupElement), null, groupElement.getSigningKey()
						.getPublicKey());
		return new SignedAckMessage(signedMessage);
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
			case -408302883: // BaseMessage
				publicElement = (BaseMessage) ObjectSerializer.INSTANCE
						.getSerializationManager().readFrom(buffer);
				break;
			case -785948845: // KeyRelationsMessage
				relations = (KeyRelationsMessage) ObjectSerializer.INSTANCE
						.getSerializationManager().readFrom(buffer);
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
		// Each optional block is prefixed by its type and a patched length, so the reader accepts
		// them in any order. b counts only the blocks written: 2 when both are set, 0 when neither
		// was produced or read back.
		if (relations != null) {
			++b;
			targetSize = reserveLengthField(buffer, -785948845);
			relations.toBytes(buffer);
			patchLength(buffer, targetSize);
		}
		if (publicElement != null) {
			++b;
			targetSize = reserveLengthField(buffer, -408302883);
			publicElement.toBytes(buffer);
			patchLength(buffer, targetSize);
		}
		writeBlocks(buffer, (byte) b, blockIndex, bodySize);
		return bodySize + 1;
	}

	@Override
	public short getType() {
		return (short) 173;
	}
}
