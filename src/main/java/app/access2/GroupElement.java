/*
 * A group node in the element tree. It is public while publicKey is set and private otherwise, and
 * a private group opens either through clearanceKey or through the current user's membership.
 * Membership works in one of two ways. When keyTree (a GroupKeyring) is present, the user's
 * ElementAccessRecord and a PageIndex locate the member. When it is absent, a Group2 entry is
 * resolved through getKeyKey2 or an invitation. getReadableElement is the shared entry point for
 * membership, and getReadKey, getSignature, requestAccess and the write-scope checks build on it.
 * getExtraSize writes each non-null field as a tagged, length-prefixed block, and getSizeHint
 * reads those blocks back by tag.
 */
package app.access2;

import app.element.Element;
import app.element.ContainerElement;
import app.element.FolderElement2;
import app.element.ElementAccessPolicy;
import app.element.UserElement;
import app.element4.ElementMap;
import app.access.ElementBase;
import app.elements.ReshareTransaction;
import app.elements.GroupCountsTransaction;
import app.elements.MemberListTransaction;
import app.transaction3.TransactionElements;
import app.sync.GroupInfo;
import app.sync2.SyncCallback;
import app.cache3.TransactionCache;
import app.logging.ErrorReporter;
import app.protocol.SignedMessage;
import app.protocol.SignedAckMessage;
import app.protocol.SignedKeyMessage;
import app.protocol.ElementKeyMessage;
import keylinks.FolderKeyLinks;
import keylinks.ReadOnlyKeyLinks;
import keylinknodes.RootKeyLinksNode;
import action.ElementAction;
import app.lookup.ElementResult;
import cipher.SymmetricKey;
import crypto2.KeyPairHolder;
import crypto2.PublicKey;
import keys.KeyEntry;
import fetch.ElementResolver;
import listener.ElementListener;
import meta.element.MetaElement;
import services.ServiceLocator;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.MinLengthName;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.MultipleElementException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.NullKeyElementException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GroupElement extends FolderElement2 implements ElementAccessPolicy {

	private ElementKey rootKey;
	private ElementMap clearances;

	private NodeName chainInfo;

	private SymmetricKey clearanceKey;

	private SymmetricKey publicKey;

	private ElementKey groupKey3;

	private String label;

	private GroupKeyring keyTree;

	transient SymmetricKey cachedKey;

	transient boolean ready = false;

	public GroupElement(TransactionElements tx, GroupInfo info,
			KeyPairHolder second, boolean open, boolean clearance)
			throws InvalidFileNameException, ElementUndecryptableException,
			NullKeyElementException {
		// Parent and owner keys both come from the parent key of info, and the creation time comes
		// from ClockSync.
		super(info.getParentKey(), info.getParentKey(), tx, ClockSync
				.getTimeMillis());
		this.chainInfo = new MinLengthName(info.getFileName().getName(), true);
		this.groupKey3 = info.getOwnerKey();
		rootKey = keyFromByte((byte) 2);
		SymmetricKey groupKey = SymmetricKey.newDefaultKey();
		// When the parent key's element type is 13, the group is created public: the fresh group
		// key doubles as publicKey, which isPublic tests. Otherwise the clearance argument decides
		// whether clearanceKey is set.
		if (info.getParentKey().getElementType() == 13) {
			publicKey = groupKey;
		} else {
			updateClearance(clearance);
		}
		setContentInfo(new FolderKeyLinks(groupKey, getSymmetricKey(), false));
		getContentInfo().setSecondaryKey(SymmetricKey.newDefaultKey());
		// An open group must be public; a private group cannot be built open.
		assert !open || !isPrivate();
		// Built last, after the key links and the secondary key that getReadKey later returns.
		keyTree = new GroupKeyring(this, groupKey, open, second, tx);
	}

	/**
	 * Passing true stores the element's own symmetric key as clearanceKey. unlock and applyState
	 * then use that key for private groups, and canPublish and isPublicForAll treat the group as
	 * published. Passing false removes that path.
	 */
	public void updateClearance(boolean value) {
		if (value) {
			clearanceKey = getSymmetricKey();
		} else {
			clearanceKey = null;
		}
	}

	@Override
	public NodeName getFileName() {
		return chainInfo;
	}

	public String getLabel() {
		return getFileName().getName();
	}

	@Override
	public void collectKeys(Set keys) {
	}

	/**
	 * Has keyTree rotate the group key, signed through the founder's member, which must be an
	 * admin and readable. Public groups also take the new key as publicKey so that unlock keeps
	 * working. Private groups keep publicKey null.
	 */
	public SymmetricKey resolveKey() throws ElementUndecryptableException,
			NullKeyElementException {
		cachedKey = keyTree.rotateKey(getSigningKey());
		if (publicKey != null) {
			publicKey = cachedKey;
		}
		return cachedKey;
	}

	public void reinitialize(Group2 from, TransactionElements second)
			throws ElementUndecryptableException, NullKeyElementException {
		// Replaces the key tree with one built from the Group2, then records and reports any
		// clearances found under its root.
		keyTree = new GroupKeyring(this, from, second);
		reportGroupClearances(this, from.getRoot());
	}

	/**
	 * Adds up the clearances of every element under root. Only elements with at least one
	 * clearance are copied into a new map, and their subscribers are appended, each after ", ".
	 * For example, elements holding 3 and 0 clearances give a total of 3, a map with one element,
	 * and ", <subscriber>". The clearances field and the report change only when the total is
	 * above zero, and a null root does nothing.
	 */
	private void reportGroupClearances(GroupElement group, ElementMap root) {
		if (root != null) {
			int clearanceNum = 0;
			String gclearances = "";
			Collection<ElementBase> elements = root.getElements();
			ElementMap hashAdds = new ElementMap(null);
			for (ElementBase element : elements) {
				clearanceNum += element.getClearances().size();
				if (element.getClearances().size() > 0) {
					hashAdds.add(element.toWrapper(), false);
					gclearances = gclearances + ", " + element.getSubscriber();
				}
			}
			if (clearanceNum > 0) {
				clearances = hashAdds;
				String subj = "KeyChain: " + group.getFileName();
				String mess = group.getFileName() + " has "
						+ clearanceNum + " group clearances from "
						+ gclearances + "\n";
				mess += "Admin: "
						+ ServiceLocator.getSessionContext().getName();
				ErrorReporter.sendReport(subj, mess, true);
			}
		}
	}

	@Override
	public void onUnlocked() {
		// The clearance listener is registered only when the services are up, a key tree exists,
		// clearances were recorded, and the current user has a readable member. An
		// ElementException from the membership lookup just skips registration.
		if (ServiceLocator.isInitialized() && hasKeyTree()) {
			try {
				if (clearances != null && getReadableElement() != null) {
					ServiceLocator.getEventManager().registerListener(clearances);
				}
			} catch (ElementException e) {
			}
		}
	}

	public GroupKeyring getKeyTree() {
		return keyTree;
	}

	/**
	 * The founder's key: the owner entry of the key tree; null without a key tree.
	 */
	public ElementKey getFounderKey() {
		return hasKeyTree() ? keyTree.getOwnerKey() : null;
	}

	/**
	 * Until the content is readable, it is unlocked with the owner key of the current user's
	 * member. The returned key is the secondary key set in the constructor, not the group key.
	 */
	public SymmetricKey getReadKey() throws ElementUndecryptableException,
			NullKeyElementException {
		if (!isReadableNow()) {
			try {
				SymmetricKey key = getReadableElement().getOwnerKey();
				assert key != null: getKey();
				getContentInfo().unlockWithParentKey(this, key);
			} catch (InvalidKeyButAlreadyUnlockedException e) {
				// An already-unlocked content with a key that does not fit is reported as
				// undecryptable.
				throw new ElementUndecryptableException(this, e);
			}
		}
		return getContentInfo().getSecondaryKey();
	}

	public void setLabel(String label2) {
		label = label2;
	}

	public boolean checkAccess(FilePath path) {
		return false;
	}

	/**
	 * A public group replaces everything in the set with WORLD, while a private group adds its own
	 * key. The return value is always null.
	 */
	@Override
	public Collection collectOwnKeys(HashSet sharedKeyList) {
		if (isPublic()) {
			sharedKeyList.clear();
			sharedKeyList.add(ElementKey.WORLD);
		} else {
			sharedKeyList.add(getKey());
		}
		return null;
	}

	@Override
	public boolean hasChildren(boolean readable) {
		try {
			// A private group the current user cannot read shows no children. Lookup errors also
			// give false; getCurrentUser throws NotLoggedInException without declaring it.
			if (false) {
				throw (NotLoggedInException) null;
			}
			if (!isPublic() && getReadableElement() == null) {
				return false;
			} else {
				return super.hasChildren(readable);
			}
		} catch (NotLoggedInException e) {
		} catch (ElementException e) {
		}
		return false;
	}

	@Override
	public boolean isPublic() {
		// Public or private depends only on whether publicKey is null, and isPrivate below is its
		// exact negation.
		if (publicKey != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPrivate() {
		if (publicKey == null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isContainer() {
		return isPublic();
	}

	@Override
	public boolean canPublish(boolean dispatch) {
		// A set clearanceKey forces publishing on, whatever dispatch says.
		return super.canPublish(dispatch || clearanceKey != null);
	}

	@Override
	public boolean isPublicForAll() {
		if (isPublic() || clearanceKey != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isLoaded() {
		// Without a key tree, the loaded state is the transient ready flag, which clearReady
		// resets.
		if (hasKeyTree()) {
			return super.isLoaded();
		} else {
			return ready;
		}
	}

	@Override
	public void load(ElementResolver resolver, SyncCallback callback) {
		// Loaded groups answer the callback at once with false. Otherwise a stamp for this key is
		// requested, and the ElementLoader receives the callback.
		if (isLoaded()) {
			callback.onFinished(this, false);
		} else {
			ServiceLocator.getStampStore().requestStamp(getKey(),
					new ElementLoader(this, callback));
		}
	}

	/**
	 * Order matters: dropping publicKey makes the group private, and setting clearanceKey keeps
	 * unlock possible. keyTree must be non-null here because setOpen is called on it.
	 */
	public void makePrivate() {
		publicKey = null;
		clearanceKey = getSymmetricKey();
		keyTree.setOpen(null, false);
	}

	public void clearReady() {
		ready = false;
	}

	public Collection getElements() throws ElementUndecryptableException,
			NullKeyElementException {
		// With a key tree, the key list is decrypted with the read key after activate. Without
		// one, the Group2 stored under this key and rootKey lists the keys.
		if (hasKeyTree()) {
			activate();
			return keyTree.getDecryptedKeys(getReadKey(), getCryptoContext());
		} else {
			Group2 tdir = (Group2) getCryptoContext().getByKeys(getKey(),
					getRootKey());
			return tdir.listAllKeys();
		}
	}

	@Override
	public FolderElement2 getAnchor() {
		// Only a public group serves as its own anchor, and getAnchorOrThrow below always throws.
		return isPublic() ? this : null;
	}

	@Override
	public FolderElement2 getAnchorOrThrow() throws NoClearanceAnchorElementException {
		throw new NoClearanceAnchorElementException();
	}

	public ElementKey getRootKey() {
		return rootKey;
	}

	public ElementKey getGroupKey() {
		return groupKey3;
	}

	@Override
	protected ElementKey[] collectKeyPath(ElementResolver resolver, int len) {
		return getAncestorKeys(len);
	}

	@Override
	public ElementKey[] getAncestorKeys(int len) {
		// Only index 0 is filled. For example, len 3 gives [own key, null, null], and len 0 throws
		// ArrayIndexOutOfBoundsException.
		ElementKey[] result = new ElementKey[len];
		result[0] = getKey();
		return result;
	}

	@Override
	public FilePath unlockIfNeeded(ElementResolver resolver) {
		// The resolver is ignored: the path is just the group's own name, which is why loadAsync
		// can pass null.
		return new FilePath(getFileName());
	}

	@Override
	public FilePath getDomainView() {
		return getOwnDomain();
	}

	@Override
	public void loadAsync(ElementListener msgsListener) {
		msgsListener.onElement(unlockIfNeeded((ElementResolver) null));
	}

	@Override
	public ElementLink createSharing() {
		// A new link over the group's own key is built on every call, and getSharing reuses it.
		return new ElementLink(getKey());
	}

	@Override
	public ElementLink getSharing() {
		return createSharing();
	}

	@Override
	public void setName(FileName fileName) {
		this.chainInfo = NodeName.wrap(fileName);
	}

	@Override
	public Element findChild(FileName name, boolean filter) {
		// invalidate runs before every child lookup by super.
		invalidate();
		return super.findChild(name, filter);
	}

	public KeyKey getKeyKey2() {
		return new KeyKey(getSubscriber(), getRootKey());
	}

	@Override
	public UserElement getParent() {
		return (UserElement) super.getParent();
	}

	@Override
	public void unlockIfNeeded(MetaElement element)
			throws ElementUndecryptableException {
		// When the given element is already readable, it must be a GroupElement, because its
		// content's power key is used through a cast. Otherwise its symmetric key is tried.
		if (element.isReadableNow()) {
			try {
				getContentInfo().unlockWithPowerKey(this,
						((GroupElement) element).getContentInfo()
								.getPowerKey());
			} catch (InvalidKeyButAlreadyUnlockedException e) {
				// Reaching this catch means the content was already unlocked, so it must be
				// readable.
				assert isReadable();
			}
		} else {
			tryUnlock(element.getSymmetricKey());
		}

	}

	@Override
	public void ensureReadable() throws ElementUndecryptableException {
		// The group's own unlock paths come first, and the parent class's way is used only when
		// they fail.
		try {
			if (!isReadable()) {
				unlock();
			}
		} catch (ElementUndecryptableException e) {
			super.ensureReadable();
		}
	}

	@Override
	public void unlockFrom(ElementResolver result) {
		try {
			if (!isReadable()) {
				unlock();
			}
		} catch (ElementUndecryptableException e) {
			// If unlock fails, access is requested for the current user, and the result is then
			// read through callback.getElement.
			app.element.GroupElement owner = getCurrentUser();
			ElementResult callback = new ElementResult(getSubscriber());
			requestAccess(result, owner, callback);
			callback.getElement();
		}
	}

	@Override
	public void notifyWhenAvailable(ElementEventListener messagesContext2) {
		try {
			// On success the listener hears at once. On failure, requestAccess reports to it
			// later, and a missing login goes to onError.
			unlock();
			messagesContext2.onElementAvailable(this);
		} catch (ElementUndecryptableException e) {
			try {
				// getCurrentUser throws NotLoggedInException without declaring it.
				if (false) {
					throw (NotLoggedInException) null;
				}
				requestAccess(getCryptoContext(), getCurrentUser(),
						messagesContext2);
			} catch (NotLoggedInException e1) {
				messagesContext2.onError(e1);
			}
		}
	}

	@Override
	public void unlockWithElement(MetaElement element)
			throws ElementUndecryptableException {
		// Precondition: the group is not yet readable.
		assert !isReadable();
		try {
			unlock();
		} catch (ElementUndecryptableException e) {
			try {
				// callback.getElement passes the request's error on without declaring it.
				if (false) {
					throw (ElementException) null;
				}
				// element must be the current user's group here.
				app.element.GroupElement owner = (app.element.GroupElement) element;
				ElementResult callback = new ElementResult(getSubscriber());
				requestAccess(getCryptoContext(), owner, callback);
				callback.getElement();

			} catch (ElementException e1) {
				// Request errors surface as undecryptable, tied to this group.
				throw new ElementUndecryptableException(this, e1);
			}
		}

	}

	/**
	 * With a key tree, the current user's member record for this key is required. The event is
	 * keyed by (group key, record key) and completed by an ElementAccessListener. Without a key
	 * tree, access goes through the user's invitation instead.
	 */
	public void requestAccess(ElementResolver context,
			app.element.GroupElement current, ElementEventListener messagesContext2) {
		if (hasKeyTree()) {
			ElementAccessRecord record = current.getMember(getKey());
			if (record == null) {
				messagesContext2.onError(new ElementUndecryptableException(
						Messages.getString("Error.GroupElement.NoMember"), this));
			} else {
				context.fireEvent(null, new KeyKey(getKey(),
						record.getKey()), new ElementAccessListener(
						this, current, record, messagesContext2));
			}
		} else {
			requestMemberAccess(current, messagesContext2);
		}
	}

	private void requestMemberAccess(
			app.element.GroupElement owner, ElementEventListener callback) {
		// The invitation entry found for this key is passed with the event keyed by getKeyKey2,
		// which is the group key plus rootKey.
		KeyEntry entry = owner.findInvitation(getKey());
		if (entry == null) {
			callback.onError(new ElementUndecryptableException(
					Messages.getString("Error.GroupElement.NoMember"), this));
		} else {
			getCryptoContext().fireEvent(entry, getKeyKey2(),
					new ElementKeyListener(this, callback, entry));
		}

	}

	/**
	 * Makes sure the assertion report is sent at most once per instance.
	 */
	boolean assertionLogged = false;

	public void unlockWith(Group keyEntry2)
			throws ElementUndecryptableException {
		// An already readable group returns at once, without checking the member.
		if (isReadableNow()) {
			return;
		}
		try {
			assert keyEntry2.isReadable();
			assert keyEntry2.getOwnerKey() != null : getKey() + ", "
					+ keyEntry2.getKey() + ", " + keyEntry2.getSymmetricKey();
			getContentInfo().unlockWithParentKey(this, keyEntry2.getOwnerKey());
		} catch (InvalidKeyButAlreadyUnlockedException e) {
			// A key mismatch is an error only if the content is still unreadable.
			if (!isReadableNow()) {
				throw new ElementUndecryptableException(this, e);
			}
		} catch (AssertionError e) {
			if (!assertionLogged) {
				ErrorReporter.sendReport("Group access",
						ErrorReporter.describeException(null, e), true);
				assertionLogged = true;
			}
			throw new ElementUndecryptableException(this);
		}
	}

	@Override
	public void unlockPublic() throws ElementUndecryptableException {
		unlock();
	}

	@Override
	public byte[] getChildTypes() {
		return new byte[] { 15, 18, 27 };
	}

	public void unlock() throws ElementUndecryptableException {
		// The public check comes first, so a group that holds both keys opens with publicKey. A
		// private group without a clearance key cannot unlock on its own.
		if (isPublic()) {
			try {
				getContentInfo().unlockWithParentKey(this, publicKey);
			} catch (InvalidKeyButAlreadyUnlockedException e) {
				assert isReadable();
			}
		} else if (clearanceKey == null) {
			throw new ElementUndecryptableException(this);
		} else {
			tryUnlock(clearanceKey);
		}
	}

	@Override
	public RootKeyLinksNode newAccessView() {
		// Access views exist only for private groups.
		assert publicKey == null;
		assert !isPublic();
		return new RootKeyLinksNode(this, getContentInfo());
	}

	@Override
	public SymmetricKey buildKey(TransactionCache context) {
		SymmetricKey sym = super.buildKey(context);
		// While clearance is on, clearanceKey follows each newly built key. A null clearanceKey
		// stays null.
		if (clearanceKey != null) {
			clearanceKey = sym;
		}
		return sym;
	}

	@Override
	public void checkReadableWithParent(ElementResolver context)
			throws KeyLinksException, ElementUndecryptableException,
			MultipleElementException, NullKeyElementException {
		// Admins refresh the key tree before the check. The parent key is then the owner key of
		// the current member, or of the Group2's current entry when there is no key tree. The
		// check uses the symmetric key of the container found under getKeyKey.
		ContainerElement bundle = (ContainerElement) context
				.findElement(getKeyKey());
		SymmetricKey key = null;
		if (hasKeyTree() && getReadableElement().isAdmin()) {
			keyTree.updateKeys(context, getSigningKey(), getReadKey());
		}
		if (hasKeyTree()) {
			key = getReadableElement().getOwnerKey();
		} else {
			Group2 tdirKey = (Group2) context.findElement(getKeyKey2());
			key = tdirKey.getCurrentEntry().getOwnerKey();
		}
		checkReadable(context, bundle.getSymmetricKey(), new ReadOnlyKeyLinks(
				key));
	}

	private Group2 getGroupEntry() {
		return (Group2) getCryptoContext().resolveElement((ElementAction) null, getKeyKey2());
	}

	@Override
	public PublicKey getSyncState() {
		throw new NotPossibleException();
	}

	@Override
	public long getSizeFor(ElementResolver resolver) {
		// Containers, which here means public groups, report their creation time, and all others
		// report 0.
		return isContainer() ? getCreatedTime() : 0;
	}

	@Override
	public void applyState(SymmetricKey key) throws ElementUndecryptableException {
		// Same order as unlock, except that a private group without a clearance key tries the
		// given key instead of throwing.
		try {
			if (isPublic()) {
				getContentInfo().unlockWithParentKey(this, publicKey);
			} else if (clearanceKey == null) {
				tryUnlock(key);
			} else {
				tryUnlock(clearanceKey);
			}
		} catch (InvalidKeyButAlreadyUnlockedException e) {
			assert isReadable();
		}
	}

	/**
	 * Keyring path: holds the member's key links head, or nothing when the user is not a member or
	 * not logged in. Otherwise it holds the root key.
	 */
	@Override
	public ArrayList getGroupKeyList() {
		ArrayList result = new ArrayList();
		if (hasKeyTree()) {
			try {
				if (false) {
					throw (NotLoggedInException) null;
				}
				ElementAccessRecord record = getCurrentUser().getMember(getKey());
				if (record != null) {
					result.add(record.getKey());
				}
			} catch (NotLoggedInException e) {
			}
		} else {
			result.add(getRootKey());
		}
		return result;
	}

	public boolean hasKeyTree() {
		if (keyTree != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The signature is tried first. If it is undecryptable, a public layer yields a
	 * SignedKeyMessage, and unless checkAccess allows a key message, the error is rethrown.
	 */
	public SignedMessage openContent(MetaElement layer)
			throws ElementUndecryptableException, NullKeyElementException {
		try {
			return new SignedAckMessage(getSignature());
		} catch (ElementUndecryptableException e) {
			if (layer.isPublic()) {
				return new SignedKeyMessage(layer);
			} else if (checkAccess(null)) {
				return new ElementKeyMessage(layer, null);
			} else {
				throw e;
			}
		}
	}

	public EWriteAccessScope getWriteScope(MetaElement user) {
		try {
			// Members with a key tree, or invitees without one, get the scope their readable
			// element grants to the user's subscriber. Otherwise a readable user whose subscriber
			// is this group gets GROUP_READER_INVITOR when the key tree is open, and everyone else
			// gets READER or NONE according to readability. Lookup errors fall back to READER or
			// NONE as well.
			if (hasKeyTree() && getCurrentUser().getMember(getKey()) != null) {
				return getReadableElement().writeAccessScope(user.getSubscriber());
			} else if (!hasKeyTree()
					&& getCurrentUser().findInvitation(getKey()) != null) {
				return getReadableElement().writeAccessScope(user.getSubscriber());
			} else {
				if (user.isReadable() && user.getSubscriber().equals(getKey()) && hasKeyTree() && getKeyTree().isOpen()) {
					return EWriteAccessScope.GROUP_READER_INVITOR;
				} else {
					return user.isReadable() ? EWriteAccessScope.READER : EWriteAccessScope.NONE;					
				}
			}
		} catch (ElementException e) {
			return user.isReadable() ? EWriteAccessScope.READER : EWriteAccessScope.NONE;
		}
	}

	@Override
	public void collectKeysInto2(Set elementKey) {
		collectAccessKeys(elementKey);
	}

	@Override
	public void collectAccessKeys(Set elementKeys) {
		// The subscriber is the group's own key, so the set gains exactly that key.
		elementKeys.add(getSubscriber());
	}

	@Override
	public ElementKey getSubscriber() {
		return getKey();
	}

	@Override
	public ElementAccessPolicy getOwner() {
		return this;
	}

	@Override
	public ElementKey getLinkKey() {
		return ServiceLocator.getDefaultLinkKey();
	}

	@Override
	public ElementKey getLinkGroupKey() {
		return ServiceLocator.getInstance().getGroupKeyId();
	}

	@Override
	protected ElementAction getResolver() {
		return null;
	}

	@Override
	public GroupElement clone() {
		// The copy gets its own clone of keyTree instead of sharing it, so key changes on one do
		// not reach the other.
		GroupElement groupDir = (GroupElement) super.clone();
		if (keyTree != null) {
			groupDir.keyTree = keyTree.clone();
		}
		return groupDir;
	}

	public Group getSigningKey() throws ElementUndecryptableException,
			NullKeyElementException {
		// The founder's member is unlocked if needed and must be an admin and readable. Needs a
		// key tree.
		Group findMember = resolveKeyState(keyTree.getOwnerKey(), true);
		assert findMember.isAdmin() && findMember.isReadable();
		return findMember;
	}

	public Group resolveKeyState(ElementKey elementKey, boolean unlock)
			throws ElementUndecryptableException, NullKeyElementException {
		// A member that is not readable, and that keyTree cannot unlock, is shared to by the
		// current user's readable member. The flag passed along tells whether it is the current
		// key.
		Group element = keyTree.getMember(elementKey);
		if (unlock) {
			if (!element.isReadable() && !keyTree.unlockMember(element)) {
				Group readableElement = getReadableElement();
				assert readableElement.isReadable();
				readableElement.shareWith(element, elementKey
						.equals(keyTree.getCurrentKey()));
			}
			assert element.isReadable();
		}
		return element;
	}

	public Group getCurrentKey(boolean unlock)
			throws ElementUndecryptableException, NullKeyElementException {
		return resolveKeyState(keyTree.getCurrentKey(), unlock);
	}

	/**
	 * The warnedNoGroup flag lets ReshareTransaction be enlisted at most once per instance, and
	 * the next flag does the same for the admin transactions.
	 */
	private boolean warnedNoGroup = false;
	private boolean warnedMissing = false;

	public Group getReadableElement() throws ElementUndecryptableException,
			NullKeyElementException {
		if (hasKeyTree()) {
			app.element.GroupElement current = getCurrentUser();
			ElementAccessRecord record = current.getMember(getKey());
			if (record == null) {
				throw new ElementUndecryptableException(Messages
						.getString("Error.GroupElement.NoMember"), this);
			} else {
				// The member is found through the page index stored at the record's key links head
				// and is decrypted only if not yet readable.
				PageIndex index = (PageIndex) getCryptoContext()
						.findElement(new KeyKey(getKey(), record.getKey()));
				Group element = keyTree.getMember(index.getElementKey());
				if (!element.isReadable()) {
					element.decryptFor(current, record, index);
				}
				// Only admins enlist: counts when the current entry is not writable, and the
				// member list when flag bit 64 is unset. warnedMissing is set only after an admin
				// pass, so non-admins are checked again on each call.
				if (!warnedMissing && element.isAdmin()) {
					if (!keyTree.isCurrentWritable()) {
						new GroupCountsTransaction(this).enlist();
					}
					// flag 64 marks the member list as already written
					if (!CommonUtils.hasBits(getFlags(), (byte) 64)) {
						new MemberListTransaction(this).enlist();
					}
					warnedMissing = true;
				}
				assert element.isReadable(): getKey();
				return element;
			}
		} else {
			Group2 entry = getGroupEntry();
			Group element = entry.getCurrentEntry();
			// Without a key tree, the current entry of the Group2 is the member, and admins enlist
			// a reshare once.
			if (element.isAdmin() && !warnedNoGroup) {
				warnedNoGroup = true;
				new ReshareTransaction(this).enlist();
			}
			assert element.isReadable(): getKey();
			return element;
		}
	}

	public SymmetricKey deriveKeyFor(ElementKey elementKey)
			throws ElementUndecryptableException, NullKeyElementException {
		try {
			// The member's access list converts the read key. A version mismatch becomes an
			// unchecked ApplicationRuntimeException.
			return keyTree.getMember(elementKey).getAccessList().translateKey(getReadKey());
		} catch (KeyVersionException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	@Override
	public AbstractSignedMessage getSignature()
			throws ElementUndecryptableException, NullKeyElementException {
		try {
			// When the user has no readable member, the signature comes from the current key's
			// member, unlocked through resolveKeyState.
			return getReadableElement().getSignature();
		} catch (ElementUndecryptableException e) {
			return getCurrentKey(true).getSignature();
		}
	}

	@Override
	public byte getType2() {
		return 6;
	}

	@Override
	public short getType() {
		return 5;
	}

	public boolean hasKey(ElementKey elementKey) {
		// The argument is ignored, and the result depends only on whether the group is public.
		return isPublic();
	}

	/**
	 * Leaves all fields at their defaults, and getSizeHint assigns those whose tags it reads.
	 */
	public GroupElement() {
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int start = super.getSizeHint(buffer);
		// The count is a signed byte, so a value over 127 reads as negative and no blocks are
		// read.
		byte num = buffer.get(); // num tags written
		for (int i = 0; i < num; i++) {
			
			int size = BufferCodec.readSerialized(buffer);
			int tag = buffer.getInt();
			int pos = buffer.position();
			
			// Tags must match the constants used by getExtraSize. Known tags set a field, and any
			// other tag is handed to addBlock so that unknown blocks are kept.
			switch (tag) {
			case -1423461020:
				keyTree = (GroupKeyring) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
				break;
			case -2077292496:
				groupKey3 = ElementKey.createFromData(buffer);
				break;
			case 3373707:
				chainInfo = NodeName.read(buffer);
				break;
			case 1976159546:
				rootKey = ElementKey.createFromData(buffer);
				break;
			case -485371922:
				label = BufferCodec.readUtf16String(buffer);
				break;
			case 2019558773:
				clearanceKey = SymmetricKey.readKey(buffer);
				break;
			case 1606351021:
				publicKey = SymmetricKey.readKey(buffer);
				break;
			case 474901410:
				clearances = (ElementMap) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
				break;
			default:
				addBlock(buffer, size, tag, start);
				break;
			}
			// Runs after every block, known or not, with the size and start position recorded
			// before the switch.
			readBlock(buffer, pos, size, tag);
		}
		return start + 1;
	}
	
	@Override
	public int getExtraSize(ByteBuffer buffer, ByteBuffer index) {
		int size = super.getExtraSize(buffer, index);
		byte num = 0;
		byte num2 = 0;

		// Slots are reserved first: one count byte in buffer and one flag byte in index.
		// writeBlocks and writeEncryptedBlocks fill them once the counts are known.
		int lpos = reserveByte(buffer); // number of serialized sizes written
		int lpos2 = reserveFlagByte(index);

		// Null fields are skipped, so the reader leaves them at their defaults. Block order
		// differs from the reader's switch, which dispatches by tag, and the transient cachedKey
		// and ready are never written.
		if (keyTree != null) {
			num++;
			int pos = reserveLengthField(buffer, -1423461020);
			keyTree.toBytes(buffer);
			patchLength(buffer, pos);
		}
		if (groupKey3 != null) {
			num++;
			int pos = reserveLengthField(buffer, -2077292496);
			groupKey3.toBytes(buffer);
			patchLength(buffer, pos);
		}

		// The label goes only into index and is counted in num2, so it never adds to the buffer's
		// count.
		if (label != null) {
			num2++;
			// only in index
			int pos = reserveLengthField(index, -485371922);
			BufferCodec.writeUtf16String(label, index);
			patchLength(index, pos);
		}
		if (rootKey != null) {
			num++;
			int pos = reserveLengthField(buffer, 1976159546);
			rootKey.toBytes(buffer);
			patchLength(buffer, pos);
		}
		if (clearances != null) {
			num++;
			int pos = reserveLengthField(buffer, 474901410);
			clearances.toBytes(buffer);
			patchLength(buffer, pos);
		}
		if (chainInfo != null) {
			num++;
			int pos = reserveLengthField(buffer, 3373707);
			chainInfo.toBytes(buffer);
			patchLength(buffer, pos);
		}
		if (clearanceKey != null) {
			num++;
			int pos = reserveLengthField(buffer, 2019558773);
			clearanceKey.toBytes(buffer);
			patchLength(buffer, pos);
		}
		if (publicKey != null) {
			num++;
			int pos = reserveLengthField(buffer, 1606351021);
			publicKey.toBytes(buffer);
			patchLength(buffer, pos);
		}

		writeBlocks(buffer, num, lpos, size);
		writeEncryptedBlocks(index, num2, lpos2, size);
		return size + 1;
	}

}
