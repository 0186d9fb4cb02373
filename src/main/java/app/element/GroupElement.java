/*
 * Represents a group as a root container element that holds its members, invitations, friend
 * invitations and the keys that grant access to it. Access questions such as isInvolvedWith,
 * canModify, getOtherKeys and getAccessKeys go through the RelationTable in accessList2 when it
 * exists. Otherwise they fall back to the inherited access list and the accessControl ElementMap.
 * A group built through the full constructor starts with an access list; an empty-constructed one
 * gets it from a buffer or from initAccessList. getExtraSize writes each non-null field as a
 * tagged, length-prefixed block, and getSizeHint reads those tags back into the same fields.
 */
package app.element;

import app.access.AllFriendsElement;
import app.access.PasswordCategory;
import app.access2.ElementAccessRecord;
import app.element3.KeyRefCounterFacade;
import app.element3.ResourceSearch;
import app.element4.ElementMap;
import app.elements.GroupSetupTransaction;
import app.logging.ErrorReporter;
import app.relation.ClearanceRemoval;
import app.relation.store.RelationEntry;
import app.relation.store.RelationTable;
import app.transaction3.TransactionElements;
import app.contacts.ContactSet;
import services.ServiceLocator;
import cipher.SymmetricKey;
import keylinks.GroupContentInfo;
import keylinknodes.KeyLinksNode;
import crypto2.PrivateKey;
import fetch.ElementResolver;
import keys.KeyEntry;
import listener.ElementListener;
import app.cache3.TransactionCache;
import app.sync2.SyncCallback;
import meta.element.MetaElement;

import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.rmi.signature.DeferredSignedMessage;
import com.lanladex.common.rmi.signature.OwnerKeyAccessor;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.domain.meta.elements.structure.fields.FriendInvitation;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.notifications.data.SubscriberContext;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GroupElement extends ContainerElement implements SubscriberContext {
	
	/**
	 * Used by getSignature to sign on behalf of the subscriber, and serialized with the other body
	 * fields.
	 */
	private PrivateKey signingKey;
	/**
	 * When set, replaces the inherited subscriber in getSubscriber; only getSizeHint assigns it.
	 */
	private ElementKey primaryKey;
	/**
	 * Per-key access state consulted by canModify and getAccessFor, and used as the fallback in
	 * getAccessKeys; only getSizeHint and clone assign it.
	 */
	private ElementMap accessControl;
	/**
	 * Only the serialization methods read or write this key.
	 */
	private ElementKey linkKey2;
	private FriendInvitation[] fields;
	private ElementKey rootKey;
	/**
	 * KeyEntry invitations searched by primary key; stays null rather than empty until the first
	 * addInvitation.
	 */
	private ArrayList invitations;
	/**
	 * Maps a client folder key to its ElementAccessRecord; addMember creates it lazily.
	 */
	private HashMap members;
	/**
	 * Maps keys whose access is not yet in accessList2 to app.element4.ElementEntry values;
	 * removeMember and initAccessList keep it null rather than empty.
	 */
	private HashMap pendingAccess;
	/**
	 * When non-null, this RelationTable decides every access query that checks hasAccessList
	 * first.
	 */
	private RelationTable accessList2;
	/**
	 * Set to 2 by the constructor and resetFlags, and carried in the head buffer by serialization.
	 */
	private byte flags;
	
	/**
	 * Runs the superclass constructor first, then seeds the access list from previousEntry and
	 * builds the content info with getSymmetricKey. Afterwards it adds the folder key and a new
	 * PasswordCategory key to the inherited access list, and registers that category in the store.
	 */
	public GroupElement(
			TransactionElements store, ElementKey rootKey, String password, 
			String domain, ElementKey ownerKey, ElementKey folder, long createdTime, PrivateKey signingkey,
			ElementEntry previousEntry) {
		super(folder, ownerKey, store, createdTime);
		this.signingKey = signingkey;
		this.rootKey = rootKey;
		flags=2;
		accessList2=new RelationTable(previousEntry);
		setContentInfo(new GroupContentInfo(password, domain, getSymmetricKey()));
		
		getAccessList().addKey(folder);
		PasswordCategory pwCategory=new PasswordCategory(this);
		getAccessList().addKey(pwCategory.getKey());
		store.addElement(pwCategory);
		
	}
	
	/**
	 * The value is stored through the content info and protected with this element's symmetric
	 * key.
	 */
	public void setMeta(String name, String value) {
		getContentInfo().putMeta(name, value, getSymmetricKey());
	}
	
	public ElementKey getRootKey() {
		return rootKey;
	}
	
	public void resetFlags() {
		flags=2;
	}
	
	/**
	 * Tests bit 0x40 of getFlags(), the same bit that setFlagged sets through setFlag.
	 */
	public boolean isFlagged() {
		return CommonUtils.hasBits(getFlags(), (byte)0x40);
	}
	
	public void setFlagged() {
		setFlag((byte)0x40, true);
	}

	/**
	 * Returns null both when no member map exists yet and when the key is not a member.
	 */
	public ElementAccessRecord getMember(ElementKey friendKey) {
		if (members==null) return null;
		return (ElementAccessRecord)members.get(friendKey);
	}

	/**
	 * Also drops any pending access for the key and nulls the pending map once it empties. Returns
	 * the removed record, or null when absent; with no member map, pending access is left
	 * untouched.
	 */
	public ElementAccessRecord removeMember(ElementKey friendKey) {
		if (members==null) return null;
		if (pendingAccess!=null) {
			pendingAccess.remove(friendKey);
			if (pendingAccess.isEmpty()) pendingAccess=null;
		}
		return (ElementAccessRecord)members.remove(friendKey);
	}

	/**
	 * The key goes into the inherited access list as well as the member map, so isInvolvedWith
	 * sees it when there is no RelationTable.
	 */
	public void addMember(ElementKey clientFolderKey, ElementAccessRecord ear) {
		if (members==null) members=new HashMap();
		getAccessList().addKey(clientFolderKey);
		members.put(clientFolderKey, ear);
	}
	
	public boolean hasAccessList() {
		return accessList2!=null;
	}
	
	/**
	 * Returns false without broadcasting when there is no access list or the key holder still has
	 * pending access; otherwise the table broadcasts an update for that holder.
	 */
	public boolean fetchAccess(ElementKey keyHolder) {
		if (!hasAccessList() || (pendingAccess!=null && pendingAccess.containsKey(keyHolder))) return false;
		accessList2.broadcastUpdate(this, keyHolder);
		return true;
	}
	
	/**
	 * The subscriber gets every table record plus one converted entry per pending access, so 3
	 * records and 2 pending entries yield 5, with the pending ones last. Any other holder gets its
	 * shared record, or the accessControl descriptors when its flag one is set, or else null.
	 * Without a table, accessControl answers for every holder.
	 */
	public ElementEntry[] getAccessKeys(ElementKey keyHolder) {
		if (hasAccessList()) {
			if (keyHolder.equals(getSubscriber())) {
				ElementEntry[] keys = accessList2.getAllRecords();
				if (pendingAccess!=null) {
					ElementEntry[] merged=new ElementEntry[keys.length+pendingAccess.size()];
					System.arraycopy(keys, 0, merged, 0, keys.length);
					int i=keys.length;
					for (app.element4.ElementEntry rec : (Collection<app.element4.ElementEntry>)pendingAccess.values()) {
						merged[i++]=new ElementEntry(rec.getElementKey(), rec.getKeyInfo());
					}
					return merged;
				}
				return keys;
			}
			RelationEntry re=accessList2.getEntry(keyHolder);
			if (re==null) return null;
			if (re.getSharedRecord()!=null) return new ElementEntry[]{re.getSharedRecord()};
			if (re.isFlagOneSet()) return accessControl.getDescriptors(keyHolder);
			return null;
		}
		return accessControl.getDescriptors(keyHolder);
	}

	/**
	 * Requires that no access list exists yet and that accessControl is set. The subscriber's
	 * typed entry becomes the primary record; when there is none, a new AllFriendsElement is added
	 * to the store and its key and stamp are used. An empty pending map is stored as null.
	 */
	public void initAccessList(HashMap pendingAccess, TransactionElements store) {
		assert !hasAccessList();
		
		ElementEntry primaryEntry=accessControl.findTypedEntry(getSubscriber());
		if (primaryEntry==null) {
			AllFriendsElement ife=new AllFriendsElement(getSubscriber());
			store.addElement(ife);
			primaryEntry=ife.getKeyAndStamp();
		}

		accessList2=new RelationTable(primaryEntry);
		this.pendingAccess=pendingAccess.isEmpty() ? null : pendingAccess;
	}

	public RelationTable getAccessList3() {
		return accessList2;
	}

	/**
	 * The subscriber key comes first, followed by getOtherKeys, in a fresh list that callers such
	 * as getChildren extend.
	 */
	public ArrayList getAllKeys2() {
		Collection keys=getOtherKeys();
		ArrayList all=new ArrayList(keys.size()+1);
		all.add(getSubscriber());
		all.addAll(keys);
		return all;
	}

	/**
	 * Wraps each key from getAllKeys2 in a KeyKey, in the same order.
	 */
	public Collection getKeyKeys() {
		Collection keys=getAllKeys2();
		ArrayList keyKeys=new ArrayList(keys.size());
		for (ElementKey key : (Collection<ElementKey>)keys) {
			keyKeys.add(new KeyKey(key));
		}
		return keyKeys;
	}
	
	// access list keys other than the subscriber's
	public Collection getOtherKeys() {
		if (hasAccessList()) return accessList2.getEntryKeys();
		// Without a RelationTable, takes keys of type code 11, the code getType2 returns, from the
		// inherited access list.
		ArrayList keys=getAccessList().getKeysOfTypes((byte) 11);
		keys.remove(getSubscriber());
		return keys;
	}

	/**
	 * Without a RelationTable, looks up the subscriber's typed entry in accessControl; otherwise
	 * returns the table's primary record.
	 */
	public ElementEntry getAccess() {
		if (accessList2==null) return accessControl.findTypedEntry(getSubscriber());
		return accessList2.getPrimaryRecord();
	}

	/**
	 * Collects inviter account keys into a set, so duplicates collapse; returns an empty set when
	 * there are no invitations.
	 */
	public Set getFieldKeys() {
		HashSet keys=new HashSet();
		if (fields!=null) {
			for (FriendInvitation field : fields) {
				keys.add(field.getInviter().getAccountKey());
			}
			return keys;
		}
		return keys;
	}

	/**
	 * An invitation whose inviter login data intersects an existing entry's replaces that entry in
	 * place; otherwise it is appended through appendIfAbsent.
	 */
	public void addField(FriendInvitation field) {
		FriendInvitation old=findField(field.getInviter().getLoginData());
		if (old==null) {
			if (fields==null) {
				fields=new FriendInvitation[]{field};
			} else {
				fields=ArrayUtil.appendIfAbsent(fields, field, new FriendInvitation[fields.length+1]);
			}
		} else {
			fields=(FriendInvitation[])ArrayUtil.replaceAll(fields, old, field);
		}
	}

	/**
	 * No own keys returned.
	 */
	@Override
	public Collection collectOwnKeys(HashSet keys) {
		return null;
	}
	
	/**
	 * Returns the first invitation whose inviter login data intersects contacts, so among
	 * overlapping entries the earlier one wins.
	 */
	public FriendInvitation findField(ContactSet contacts) {
		if (fields!=null) {
			for (FriendInvitation field : fields) {
				if (field.getInviter().getLoginData().intersects(contacts)) return field;
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Matches on the inviter account key; returns null when nothing matches or there are no
	 * invitations.
	 */
	public FriendInvitation findFieldByKey(ElementKey userKey) {
		if (fields!=null) {
			for (FriendInvitation field : fields) {
				if (field.getInviter().getAccountKey().equals(userKey)) return field;
			}
			return null;
		}
		return null;		
	}

	/**
	 * Linear search by primary key that returns the first match, or null.
	 */
	public KeyEntry findInvitation(ElementKey clientFolderKey) {
		if (invitations!=null) {
			for (Iterator iter = invitations.iterator(); iter.hasNext();) {
				KeyEntry ke = (KeyEntry) iter.next();
				if (ke.getPrimaryKey().equals(clientFolderKey)) {
					return ke;
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Does nothing unless an invitation for groupFolderKey exists. The found element is cast to
	 * app.access2.GroupElement and asked to request access with a FolderEventHandler for this
	 * group. An ElementException is only logged as a warning.
	 */
	public void refreshGroup(ElementKey groupFolderKey) {
		if (findInvitation(groupFolderKey)!=null) {
			try {
				// findElement throws its ElementException without declaring it.
				if (false) {
					throw (ElementException) null;
				}
				((app.access2.GroupElement)getCryptoContext().findElement(new KeyKey(groupFolderKey))).requestAccess(getCryptoContext(), this, new FolderEventHandler(this));
			} catch (ElementException t) {
				ErrorReporter.getLogger().warning("Could not update group due to "+t);
			}
		}
	}
	
	@Override
	public boolean hasChildren(boolean own) {
		return true;
	}
	
	@Override
	public byte[] getChildTypes() {
		// 11 matches this element's own getType2.
		return new byte[]{11, 12, 13};
	}
	
	@Override
	public ArrayList getChildren(boolean own) {
		// The two key lists are appended without removing keys that appear in both.
		ArrayList links = getAllKeys2();
		links.addAll(getKeysWithInvites());
		return links;
	}
	
	@Override
	protected void startSearch(ResourceSearch search) {
		try {
			// Resolving the name may fail with an IOException that is not declared.
			if (false) {
				throw (IOException) null;
			}
			// Only a resolved key raises the search's pending count and fires an event; a null key
			// or an IOException leaves the search unchanged.
			KeyKey requestKey=ServiceLocator.getInstance().resolveKey(search.getResource());
			if (requestKey!=null) {
				search.incrementPending();
				getCryptoContext().fireEvent(this, requestKey, search);
			}
		} catch (IOException e) {}
	}
	
	@Override
	public GroupElement getCurrentUser() {
		return this;
	}
	
	public boolean isMemberOf(ElementKey clientFolderKey) {
		// True when the key has an invitation or a member record; the access lists are not
		// consulted.
		if (findInvitation(clientFolderKey)!=null || getMember(clientFolderKey)!=null) return true;
		return false;
	}
	
	public boolean isInvolvedWithAny(ElementKey[] keyKeys) {
		// Stops at the first involved key; an empty array gives false.
		for (ElementKey key : keyKeys)
			if (isInvolvedWith(key)) return true;
		return false;
	}
	
	@Override
	public GroupContentInfo getContentInfo() {
		return (GroupContentInfo)super.getContentInfo();
	}
	
	@Override
	public KeyLinksNode newAccessView() {
		throw new NotPossibleException();
	}	
	
	@Override
	public byte getType2() {
		return 11;
	}
	
	@Override
	public NodeName getName() {
		return NodeName.ROOT;
	}
	
	/**
	 * With a RelationTable, involvement means having an entry in it. Without one, the key must be
	 * in the inherited access list and must not be the subscriber.
	 */
	public boolean isInvolvedWith(ElementKey aclKey) {
		if (hasAccessList()) {
			return accessList2.containsEntry(aclKey);
		} 
		if (aclKey.equals(getSubscriber()) || !getAccessList().contains(aclKey)) return false;
		return true;
	}
	
	/**
	 * With a RelationTable, a missing entry gives false and a shared record gives true. Flag one
	 * gives true only when accessControl holds state for the key. Without a table, the key must be
	 * involved and have accessControl state.
	 */
	public boolean canModify(ElementKey keyHolder) {
		if (hasAccessList()) {
			RelationEntry re = accessList2.getEntry(keyHolder);
			if (re==null) return false;
			if (re.hasSharedRecord()) return true;
			if (re.isFlagOneSet()) {
				if (getAccessControlState().get(keyHolder)!=null) return true;
				return false;
			}
			return false;
		}
		if (!isInvolvedWith(keyHolder) || getAccessControlState().get(keyHolder)==null) return false;
		return true;
	}
	
	public void removeAccess(final ElementKey keyHolder) {
		// Returns early when the key is neither in the access list nor invited nor a member; a
		// NotLoggedInException from enlisting is only logged.
		if (!getAccessList().contains(keyHolder) && !isMemberOf(keyHolder)) return;
		try {
			// enlist throws NotLoggedInException without declaring it.
			if (false) {
				throw (NotLoggedInException) null;
			}
			new GroupSetupTransaction(keyHolder).enlist();
		} catch (NotLoggedInException t) {
			ErrorReporter.getLogger().warning("Could not remove access due to "+t);
		}
	}
	
	public void revokeMember(ElementKey keyHolder) {
		// Acts only on involved keys; the ClearanceRemoval uses the owner's access-list key of
		// type code 21, and an ElementException is reported rather than thrown.
		if (isInvolvedWith(keyHolder)) {
			try {
				if (false) {
					throw (ElementException) null;
				}
				new ClearanceRemoval(this, getOwner().getAccessList().getKeyOfType((byte) 21), keyHolder).enlist();
			} catch (ElementException t) {
				ErrorReporter.reportError(t);
			}
		}
	}
	
	@Override
	public FilePath unlockIfNeeded(ElementResolver resolver) {
		// Always an empty path, which loadAsync hands straight to its listener.
		return new FilePath(new ArrayList());
	}
	
	@Override
	public FilePath getDomainView() {
		return getOwnDomain();
	}

	@Override
	public ElementKey[] getAncestorKeys(int order) {
		// The array holds order-1 null entries, so order must be at least 1.
		return new ElementKey[order-1];
	}
	
	@Override
	public void loadAsync(ElementListener listener) {
		listener.onElement(unlockIfNeeded((ElementResolver)null));
	}
	
	@Override
	public FolderElement2 getParent() {
		return null;
	}
	
	@Override
	public ElementKey getLinkKey() {
		return null;
	}
	
	@Override
	public ElementKey getSubscriber() {
		// A deserialized primaryKey overrides the inherited key, and every lookup here that uses
		// getSubscriber follows it.
		return (primaryKey==null) ? super.getSubscriber() : primaryKey;
	}
	
	@Override
	public void load(ElementResolver resolver, SyncCallback callback) {
		assert false;
	}
	
	@Override
	public boolean isLoaded() {
		return true;
	}
	
	@Override
	public UserElement findOwner() {
		return (UserElement)super.findOwner();
	}
	
	@Override
	public UserElement getOwner() {
		return (UserElement)super.getOwner();
	}
	
	@Override
	public ElementKey getKeyFor(ElementKey key) {
		return key;
	}
	
	public ArrayList getKeysWithInvites() {
		// Starts from typeGroupB keys in the inherited access list, then appends invitation
		// primary keys and member keys that are not already present.
		ArrayList kk=getAccessList().getKeysOfTypes(ElementTypeGroups.typeGroupB);
		if (invitations!=null) {
			for (KeyEntry ie : (ArrayList<KeyEntry>)invitations) {
				if (!kk.contains(ie.getPrimaryKey())) kk.add(ie.getPrimaryKey());
			}
		}
		if (members!=null) {
			for (ElementKey mk : (Set<ElementKey>)members.keySet()) {
				if (!kk.contains(mk)) kk.add(mk);
			}
		}
		return kk;
	}
	
	public void notifyKeysChanged(ElementKey[] keys) {
		// Posts a GENERAL event only when updateCounts reports that a reference count changed.
		Collection allKeys=getOtherKeys();
		boolean changed=KeyRefCounterFacade.updateCounts(keys, getSubscriber(), allKeys); 
		if (changed) {
			ServiceLocator.getEventManager().postEvent(this, null, EEventType.GENERAL);
		}
	}
	
	@Override
	public boolean isReadableNow() {
		return isReadable();
	}
	
	@Override
	public boolean isPublic() {
		return false;
	}
	
	public PrivateKey getSigningKey() {
		return signingKey;
	}
	
	public AbstractSignedMessage getSignature() {
		// Pairs an accessor for the subscriber key with the signing key in a deferred signature.
		return new DeferredSignedMessage(new OwnerKeyAccessor(getSubscriber()), signingKey);
	}
	
	public ElementMap getAccessControlState() {
		return accessControl;
	}
	
	public app.element4.ElementEntry getAccessFor(ElementKey hKey, ElementKey pKey) {
		// Returns null when no accessControl map has been read; otherwise the map's entry for hKey
		// and pKey.
		return accessControl==null ? null : accessControl.find(hKey, pKey);
	}
	
	@Override
	public EWriteAccessScope getWriteAccessScope() {
		return EWriteAccessScope.OWNER;
	}
	
	@Override
	public void collectKeysInto2(Set keys) {
		keys.add(new KeyKey(getSubscriber()));
	}
	
	@Override
	public ElementKey findKey(ElementResolver resolver, Set ignore, Set errors) {
		throw new com.lanladex.common.exception.NotPossibleException();
	}
	
	@Override
	protected SymmetricKey buildKey(TransactionCache cache) {
		throw new com.lanladex.common.exception.NotPossibleException();
	}
	
	@Override
	public void notifyWhenAvailable(final ElementEventListener elementListener) {
		// Unlocks through this element's own crypto context before reporting availability;
		// undecryptable content goes to onError instead of being thrown.
		try {
			unlockFrom(getCryptoContext());
			elementListener.onElementAvailable(this);
		} catch (ElementUndecryptableException t) {
			elementListener.onError(t);
		}
	}
	
	@Override
	public void unlockFrom(ElementResolver resolver) throws ElementUndecryptableException {
		// InvalidKeyButAlreadyUnlockedException is tolerated because the content is then already
		// readable, which the assertion checks; the resolver is not used.
		try {
			getContentInfo().unlockWithElement(this);
		} catch (InvalidKeyButAlreadyUnlockedException t) {
			assert isReadable();
		}
	}
	
	@Override
	public void onUnlocked() {
		// Unlocks only while no decrypted key exists; both unlock failures become
		// ApplicationRuntimeException.
		GroupContentInfo cinfo=getContentInfo();
		if (cinfo.getDecryptedKey()==null) {
			try {
				cinfo.unlock(this, getSymmetricKey());
			} catch (ElementUndecryptableException t) {
				throw new ApplicationRuntimeException(t);
			} catch (InvalidKeyButAlreadyUnlockedException t) {
				throw new ApplicationRuntimeException(t);
			}
			assert cinfo.getDecryptedKey()!=null;
		}
	}
	
	/**
	 * Unlocks the target through this element where needed.
	 * @param target
	 * @throws ElementUndecryptableException
	 */
	@Override
	public void verifyLinkedElement(MetaElement target) throws ElementUndecryptableException {
		// Returns early when the target is readable and either this element is not readable now or
		// the target already is. For example, with this element readable now and the target
		// readable but not readable now, the target is unlocked through this element. An
		// unreadable target is always unlocked.
		if ((!isReadableNow() || target.isReadableNow()) && target.isReadable()) return;// nothing to do
		target.unlockWithElement(this);
	}
	
	public void setEncryptedMeta(String key, String value) throws ElementUndecryptableException {
		// An already-unlocked key error is tolerated here as it is in unlockFrom.
		try {
			getContentInfo().putEncryptedMeta(this, key, value);
		} catch (InvalidKeyButAlreadyUnlockedException t) {
			assert isReadable();
		}
	}
	
	@Override
	public void unlockWithElement(MetaElement child) {
		throw new NotPossibleException();
	}
	
	public boolean isMemberOfGroup(ElementKey userFolderKey) {
		// The password category is found by the type code 10 key; without that key the answer is
		// false, otherwise it depends on the category's clearance for the user.
		ElementKey catKey=getAccessList().getKeyOfType((byte) 10);
		if (catKey==null) return false;
		PasswordCategory cat=(PasswordCategory)getCryptoContext().openElement(this, new KeyKey(getSubscriber(), catKey), true);
		if (cat.getClearance(userFolderKey)!=null) return true;
		return false;
	}
	
	public void addInvitation(KeyEntry invitation) {
		// Preconditions: the group is readable and holds no invitation with this primary key yet;
		// the key is also added to the access list if missing.
		assert isReadable();
		assert findInvitation(invitation.getPrimaryKey())==null;
		if (!getAccessList().contains(invitation.getPrimaryKey())) {
			getAccessList().addKey(invitation.getPrimaryKey());
		}
		if( invitations==null){
			invitations=new ArrayList();
		}
		invitations.add(invitation);
	}
	
	public ElementKey[] getInviteeKeys() {
		ArrayList result=new ArrayList();
		if (members!=null) {
			for (ElementAccessRecord uar : (Collection<ElementAccessRecord>)members.values()) {
				// Keeps parent keys of members whose write scope permits inviting; returns an
				// empty array when there are none.
				if (uar.getWriteScope().can(EWriteAccessType.INVITE_MEMBERS)) result.add(uar.getParentKey());
			}
		}
		return (ElementKey[]) result.toArray(new ElementKey[result.size()]);
	}
	
	public void removeInvitations(ElementKey key) {
		if (invitations==null) return;
		// Rescans after each removal, so every invitation with this primary key goes, not just the
		// first.
		for (KeyEntry ke = findInvitation(key); ke != null; ke = findInvitation(key)) {
			invitations.remove(ke);
		}
	}

	@Override
	public GroupElement clone() {
		// The lists, maps and array are shallow copies, so adding or removing entries on the clone
		// leaves the original alone while the entries stay shared; accessControl is copied with
		// the clone passed in.
		GroupElement c=(GroupElement)super.clone();
		
		c.accessControl=(accessControl==null) ? null : accessControl.copy(c);
		c.accessList2=(accessList2==null) ? null : accessList2.clone();
		c.invitations=(ArrayList)((invitations==null) ? null : invitations.clone());
		c.members=(HashMap)((members==null) ? null : members.clone());
		c.pendingAccess=(HashMap)((pendingAccess==null) ? null : pendingAccess.clone());
		c.fields=fields==null ? null : fields.clone();
		
		return c;
	}
	
	@Override
	public short getType() {
		return 4;
	}
	
	/**
	 * Leaves every field null and flags zero until filled, for example by getSizeHint.
	 */
	public GroupElement() {}

	@Override
	public int getSizeHint(ByteBuffer in) {
		// Reads the superclass part, then a count byte, then that many fields, each as length, tag
		// and start position. Each tag must equal the tag getExtraSize gives reserveLengthField
		// for the same field. Unknown tags go to readUnknownField, and finishField runs after
		// every field.
		int b=super.getSizeHint(in);
		int fields=in.get();
		for (int i=0; i<fields; i++) {
			int len=BufferCodec.readSerialized(in);
			int field=in.getInt();
			int field_pos=in.position();
			switch (field) {
			case 2101180683:
				linkKey2=ElementKey.createFromData(in);
				break;
			case -1585733305:
				accessControl=(ElementMap)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(in);
				break;
			case 631414104:
				// A compact count followed by that many serialized FriendInvitation objects,
				// mirroring the writer's putVarInt and toBytes calls.
				int fieldCount=BufferCodec.readCompactInt(in);
				this.fields=new FriendInvitation[fieldCount];
				for (int k=0; k<this.fields.length; k++) {
					FriendInvitation fi=(FriendInvitation)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(in);
					this.fields[k]=fi;
				}
				break;
			case 106164915:
				primaryKey=ElementKey.createFromData(in);
				break;
			case 2047171145:
				accessList2=RelationTable.readFrom(in);
				break;
			case 1960031167:
				rootKey=ElementKey.createFromData(in);
				break;
			case 1402172253:
				int friendCount=BufferCodec.readCompactInt(in);
				invitations=new ArrayList();
				for (int k=0; k<friendCount; k++) {
					KeyEntry ke=KeyEntry.read(in);
					invitations.add(ke);
				}
				break;
			case -1152064864:
				// Each member is a key followed by its serialized ElementAccessRecord.
				int memberCount=BufferCodec.readCompactInt(in);
				members=new HashMap();
				for (int k=0; k<memberCount; k++) {
					ElementKey mk=ElementKey.createFromData(in);
					ElementAccessRecord uar=(ElementAccessRecord)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(in);
					members.put(mk, uar);
				}
				break;
			case -1876070948:
				signingKey=PrivateKey.fromBuffer(in);
				break;
			case 1959128368:
				flags=BufferCodec.readByte(in);
				break;
			case 1053798799:
				int pendingCount=BufferCodec.readCompactInt(in);
				pendingAccess=new HashMap();
				for (int k=0; k<pendingCount; k++) {
					ElementKey de=ElementKey.createFromData(in);
					app.element4.ElementEntry ke=app.element4.ElementEntry.fromBuffer(in);
					pendingAccess.put(de, ke);
				}
				break;
			default:
				readUnknownField(in, len, field, b);
				break;
			}
			finishField(in, field_pos, len, field);
		}
		return b+1;
	}
	
	@Override
	public int getExtraSize(ByteBuffer head, ByteBuffer body) {
		// Writes the superclass part, then reserves a head byte and a body flag byte that
		// writeBlocks and writeEncryptedBlocks fill in. Each non-null field becomes one tagged,
		// length-patched body block and raises v2, so a group with only rootKey and signingKey set
		// writes v2 = 2 blocks.
		int b=super.getExtraSize(head, body);
		int v1=0;
		byte v2=0;
		int ssv=reserveByte(head);
		int ssv4=reserveFlagByte(body);
		if (linkKey2!=null) {
			v2++;
			int pos=reserveLengthField(body, 2101180683);
			linkKey2.toBytes(body);
			patchLength(body, pos);
		}
		if (accessControl!=null) {
			v2++;
			int pos=reserveLengthField(body, -1585733305);
			accessControl.toBytes(body);
			patchLength(body, pos);
		}
		if (fields!=null) {
			v2++;
			int pos=reserveLengthField(body, 631414104);
			BufferCodec.putVarInt(fields.length, body);
			for (FriendInvitation fi : fields) {
				fi.toBytes(body);
			}
			patchLength(body, pos);
		}
		if (rootKey!=null) {
			v2++;
			int pos=reserveLengthField(body, 1960031167);
			rootKey.toBytes(body);
			patchLength(body, pos);
		}
		if (invitations!=null) {
			v2++;
			int pos=reserveLengthField(body, 1402172253);
			int count=invitations.size();
			BufferCodec.putVarInt(count, body);
			for (KeyEntry ke : (ArrayList<KeyEntry>)invitations) {
				ke.toBytes(body);
				// Counting down to zero checks that the iteration wrote as many entries as the
				// count prefix announced.
				count--;
			}
			assert count==0;
			patchLength(body, pos);
		}
		if (accessList2!=null) {
			v2++;
			int pos=reserveLengthField(body, 2047171145);
			accessList2.toBytes(body);
			patchLength(body, pos);
		}
		if (members!=null) {
			v2++;
			int pos=reserveLengthField(body, -1152064864);
			int count=members.size();
			BufferCodec.putVarInt(count, body);
			for (Map.Entry member : (Set<Map.Entry>)members.entrySet()) {
				ElementKey mk=(ElementKey)member.getKey();
				ElementAccessRecord uar=(ElementAccessRecord)member.getValue();
				mk.toBytes(body);
				uar.toBytes(body);
				count--;
			}
			assert count==0;
			patchLength(body, pos);
		}
		if (pendingAccess!=null) {
			v2++;
			int pos=reserveLengthField(body, 1053798799);
			int count=pendingAccess.size();
			BufferCodec.putVarInt(count, body);
			for (Map.Entry part : (Set<Map.Entry>)pendingAccess.entrySet()) {
				ElementKey keyKey=(ElementKey)part.getKey();
				app.element4.ElementEntry ke=(app.element4.ElementEntry)part.getValue();
				keyKey.toBytes(body);
				ke.toBytes(body);
				count--;
			}
			assert count==0;
			patchLength(body, pos);
		}
		if (primaryKey!=null) {
			v2++;
			int pos=reserveLengthField(body, 106164915);
			primaryKey.toBytes(body);
			patchLength(body, pos);
		}
		if (signingKey!=null) {
			v2++;
			int pos=reserveLengthField(body, -1876070948);
			signingKey.toBytes(body);
			patchLength(body, pos);
		}
		// the flags field is always written to the head
		byte k=(byte)(v1+1);
		// v1 stays 0, so k is 1: the head carries exactly this one flags block.
		int pos=reserveLengthField(head, 1959128368);
		BufferCodec.putByte(flags, head);
		patchLength(head, pos);
		writeBlocks(head, k, ssv, b);
		// Body blocks are written encrypted, with v2 as their count.
		writeEncryptedBlocks(body, v2, ssv4, b);
		return b+1;
	}
}
