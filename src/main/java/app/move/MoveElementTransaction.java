/*
 * Moves child elements from a source folder into a target folder, with optional new names, and
 * carries the given share links across. The constructor builds three dependency resolvers over the
 * same child keys and registers them as target finders, so their walks fill in state before
 * perform runs. perform relinks each child, settles name clashes through a DecisionPolicy, moves
 * the share links, and then has each resolver apply what it collected. Only shareLinks and
 * keyAccess are written to and read from the buffer.
 */
package app.move;

import app.element.ContainerElement;
import app.element.Element;
import app.element.FolderElement2;
import app.messages2.BaseMessage;
import app.transaction3.TransactionElements;

import services.ServiceLocator;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import com.lanladex.domain.meta.transactions.helper.DecisionPolicy;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;
import com.lanladex.domain.meta.transactions.targetfinder.KeyExclusionFinder;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;

import meta.element.MetaElement;

import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MoveElementTransaction extends AbstractTransaction {
	private PublicAccessTransaction keyAccess;
	private ChildLockTransaction childLock;
	private ElementKey targetKey;
	private KeyDiffVisitor keyDiff;
	/**
	 * Null keeps each child's current name; otherwise newNames[i] is used for childKeys[i].
	 */
	private FileName[] newNames;
	/**
	 * perform reads its length without a null check, while publishTo and serialization check for
	 * null.
	 */
	private OwnedPayloadRecord[] shareLinks;
	private ElementKey[] childKeys;
	private DefaultTransactionHandler nameHelper;

	public MoveElementTransaction(FolderElement2 source, FolderElement2 target, Element[] elems, OwnedPayloadRecord[] shareLinks, 
			FileName[] newNames, DefaultTransactionHandler nameHelper) {
		// Source sits at index 0 and target at index 1 of the keys, an order perform relies on
		// when it reads getOwnElements.
		super(source.getSubscriber(), buildKeys(source, target, elems));
		this.nameHelper  = nameHelper;
		this.shareLinks = shareLinks;
		this.newNames = newNames;

		// childKeys keeps the order of elems, which newNames and all three resolvers share.
		childKeys = new ElementKey[elems.length];
		for (int i = 0; i < elems.length; i++) {
			childKeys[i] = elems[i].getKey();
		}
				
		keyAccess = new PublicAccessTransaction(source.getKey(), target.getKey(), childKeys);
		childLock = new ChildLockTransaction(target.getKey(), childKeys);
		keyDiff = new KeyDiffVisitor(source.getKey(), target.getKey(), childKeys);
		targetKey = target.getKey();
	}

	@Override
	protected boolean isTransactional() {
		return false;
	}
	
	/**
	 * Example: two elements give [source, target, e1, e2], for a length of elems.length + 2.
	 */
	private static ElementKey[] buildKeys(ContainerElement source, FolderElement2 target, Element[] elems) {
		ElementKey[] keys = new ElementKey[ elems.length + 2];
		int pos = 0;
		keys[pos++] = source.getKey();
		keys[pos++] = target.getKey();
		for (Element elem : elems) {
			keys[pos++] = elem.getKey();
		}
		return keys;
	}

	@Override
	protected void addTargetFinders(ArrayList functions) {
		super.addTargetFinders(functions);
		// Added after the base finders. The three resolvers then get their callbacks during target
		// finding, which fills in the state that perform later applies.
		functions.add(new KeyExclusionFinder(childLock.getTargetKey()));
		functions.add(keyAccess);
		functions.add(childLock);
		functions.add(keyDiff);
		functions.add(new MissingElementTargetFinder(targetKey, true, ElementTypeGroups.typeGroupD));
	}

	@Override
	protected void perform(TransactionElements elements) throws TransactionExecutionException {
		MetaElement[] elems = elements.getOwnElements();
		FolderElement2 source = (FolderElement2) elems[0];
		FolderElement2 target = (FolderElement2) elems[1];
		assert !target.isDeleted();
		assert !source.isDeleted();
		try {
			// The target's current child names. It grows with each moved child and link, so
			// clashes among items of the same move are also caught.
			ArrayList keys = target.listChildInfo();
			for (int i = 0; i < childKeys.length; i++) {
				Element child = (Element) elements.findElement(new KeyKey(getKey2(), childKeys[i]));
				// A child already linked to the target aborts the whole transaction silently,
				// while one linked elsewhere fails it. Children handled earlier in the loop have
				// already been moved by then.
				checkNotMoved(source, target, child);			
				moveChild(elements, child, newNames == null ? child.getName() : newNames[i], source, target, keys);
			}
			if (shareLinks.length > 0) {
				// The target's link list is created with its files key before the first link is
				// added.
				if (target.getLinks() == null) {
					target.initLinks(target.getContentInfo().getFilesKey());
				}
				for (int i=0, imax = shareLinks.length; i<imax; i++) {
					OwnedPayloadRecord oPLR = shareLinks[i];
					source.getLinks().removeElement(oPLR);
					// A link's payload is made unique against keys before being added, then
					// recorded in keys so the next link sees it.
					oPLR.setPayload(oPLR.getPayload().makeUnique(keys));
					target.getLinks().addElement(oPLR);
					keys.add(new KeyedRef(oPLR.getPayload(), oPLR.getOwner()));
					// The pending keys were gathered by keyDiff during target finding.
					super.notifyRelationSet(target, oPLR, keyDiff.getPendingKeys(), elements);
				}
			}
			
			// The resolvers apply their results only after every child and link has been moved.
			// Each looks up the children under getKey2().
			keyAccess.applyAccessTime(getKey2(), elements);
			childLock.lockKeys(getKey2(), elements);
			keyDiff.applyDiff(target, getKey2(), elements);
			
		} catch (KeyLinksException e) {
			throw new TransactionExecutionException(e);
		}
	}

	/**
	 * A child whose link key still equals the source's key has not been moved and passes.
	 */
	private void checkNotMoved(FolderElement2 source, FolderElement2 target, Element child) throws TransactionExecutionException {
		if (!child.getLinkKey().equals(source.getKey())) {
			if (child.getLinkKey().equals(target.getKey())) {
				throw new TransactionSilentAbortException();
			}
			else {
				throw new TransactionExecutionException(child.getName() + " has already been moved elsewhere.");
			}
		}
	}

	private void moveChild(TransactionElements elements, Element child, FileName newName, 
			FolderElement2 source, FolderElement2 target, ArrayList keys) throws TransactionExecutionException {
		FileName name = resolveName(nameHelper.getDelegate(), new KeyedRef(newName, child.getKey()), keys);
		// A null name means the policy chose SKIP, and that child stays in the source untouched.
		if (name != null) {
			child.setName(name);
			// The child is relinked and its key rebuilt for the target first; the key read
			// afterwards is the one removed from the source's access list and inserted into the
			// target's.
			child.linkTo(target);
			child.buildKey(target);
			source.getAccessList().removeKey(child.getKey());
			KeyedRef kr = new KeyedRef(name, child.getKey());
			target.insertSorted(kr, keys);
			// The target's access entry for the child is flagged with the child's deleted state.
			target.getAccessList().setKeyFlag(child.getKey(), child.isDeleted());
			keys.add(kr);
			super.notifyPeers(child, keyDiff.getPendingKeys(), elements);
		}
	}
	/**
	 * Returns the requested name when keys is null or has no equal entry. On a clash it computes a
	 * unique name and asks the policy: SKIP gives null, FAIL throws, and RENAME returns the unique
	 * name.
	 */
	private FileName resolveName(DecisionPolicy helper, KeyedRef ref, ArrayList keys) throws TransactionExecutionException {
		if (keys == null)
			return ref.ref;
		int idx = keys.indexOf(ref);
		if (idx == -1)
			return ref.ref;
		FileName newName = ref.ref.makeUnique(keys);
		EDecision decision = helper.decideElement((KeyedRef)keys.get(idx), newName);
		if (decision == EDecision.SKIP) {
			return null;
		}
		else if (decision == EDecision.FAIL) {
			throw new TransactionExecutionException("Name conflict with " + ref);
		}
		else {
			assert decision == EDecision.RENAME;
			return newName;
		}
	}

	@Override
	public BaseMessage getCacheHook() {
		// Delegates to keyAccess, which returns its handler or change set.
		return keyAccess.getCacheHook();
	}
	@Override
	protected void publishTo(MetaElement[] oldElems, MetaElement[] newElems, EventManager meta) {
		super.publishTo(oldElems, newElems, meta);
		// The link tracker is told of moved links only after a commit, and gets target before
		// source.
		if (isCommitted() && shareLinks != null) {
			FolderElement2 source = (FolderElement2) oldElems[0];
			FolderElement2 target = (FolderElement2) oldElems[1];
			ServiceLocator.getInstance().getLinkTracker().onLinksMoved(target, source, shareLinks);
		}
	}

	@Override
	public short getType() {
		return 114;
	}
	
	/**
	 * Used when restoring from a buffer, with fields filled in afterwards by getSizeHint.
	 */
	public MoveElementTransaction() {
		// from buffer
	}
	@Override
	public int getSizeHint(ByteBuffer buffer) {
		// After the base part comes a byte count of fields, each framed by its size and type id.
		// Known ids fill shareLinks or keyAccess, others go to readUnknownField, and
		// skipToFieldEnd gets each field's start and size.
		int version = super.getSizeHint(buffer);
		byte fields = buffer.get();
		for (int i = 0; i < fields; ++i) {
			final int size = BufferCodec.readSerialized(buffer);
			final int type = buffer.getInt();
			final int readerStart = buffer.position();
			switch (type) {
			case 102977465:
				int linkCount = BufferCodec.readCompactInt(buffer);
				shareLinks = new OwnedPayloadRecord[linkCount];
				for (int j = 0; j < linkCount; j++) {
					shareLinks[j] = OwnedPayloadRecord.fromBytes(buffer);
				}
				break;
			case -906336856:
				keyAccess = (PublicAccessTransaction) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
				break;
			default:
				readUnknownField(buffer, size, type, version);
			}
			skipToFieldEnd(buffer, readerStart, size, type);
		}
		return version + 1;
	}
	@Override
	public int getBodySize(ByteBuffer buffer) {
		// beginFields reserves the place for the field count that endFields later fills in. Each
		// non-null field is framed by beginField and endField with the id the reader matches on.
		int version = super.getBodySize(buffer);
		byte fields = 0;
		final int offsetOfSize = beginFields(buffer);
		int fieldOffset;
		if (shareLinks != null) {
			++fields;
			fieldOffset = beginField(buffer, 102977465);
			BufferCodec.putVarInt(shareLinks.length, buffer);
			for (OwnedPayloadRecord oPLR : shareLinks) {
				oPLR.toBytes(buffer);
			}
			endField(buffer, fieldOffset);
		}
		if (keyAccess != null) {
			++fields;
			fieldOffset = beginField(buffer, -906336856);
			keyAccess.toBytes(buffer);
			endField(buffer, fieldOffset);
		}
		endFields(buffer, fields, offsetOfSize, version);
		return version + 1;
	}

}
