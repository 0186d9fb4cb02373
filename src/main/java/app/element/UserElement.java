/*
 * Models a user's own identity element. It is its own subscriber and owner, reports no anchor, and
 * ends key paths and sharing links at itself. It holds per-user state: user keys, granted keys, an
 * access index, public groups, labels, a public key, counters and flags. Write scopes come from
 * comparing its key with the logged-in account key. Unlocking goes through the current user's
 * group element when that group subscribes to this key; otherwise the public folder key is tried.
 * Once the service locator is initialized, loading uses a scheduler-held synchronizer. getSizeHint
 * and getExtraSize read and write the fields as tagged, length-prefixed variables split across two
 * buffers.
 */
package app.element;

import app.contacts.ContactSet;
import app.element2.ElementGroup;
import app.protocol.ElementKeyMessage;
import app.protocol.SignedKeyMessage;
import app.protocol.SignedMessage;
import app.protocol.SignedQueryMessage;
import app.protocol.SignedRequestMessage;
import app.protocol.SignedStatusMessage;
import app.sync2.ElementSynchronizer;
import app.sync2.SyncCallback;
import app.transaction3.TransactionElements;
import services.ServiceLocator;
import action.ElementAction;
import cipher.SymmetricKey;
import keylinks.KeyLinks;
import keylinks.FolderKeyLinks;
import keylinknodes.ReadOnlyKeyLinksNode;
import crypto2.PrivateKey;
import crypto2.PublicKey;
import fetch.ElementResolver;
import listener.ElementListener;
import meta.element.MetaElement;

import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.domain.RgbColor;
import com.lanladex.common.domain.UserName;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.rmi.signature.DeferredSignedMessage;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.common.tools.CountryCode;
import com.lanladex.application.resources.Messages;
import com.lanladex.domain.identity.users.UserProfile;
import com.lanladex.domain.meta.elements.structure.fields.CampusNewsSource;
import com.lanladex.domain.meta.elements.structure.fields.ElementKeyIndex;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.MultipleElementException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.NullKeyElementException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UserElement extends FolderElement2 implements ElementAccessPolicy 
{
	/**
	 * Built lazily by getLinkInfo from rootLabel and extraLabel when still null. It is deep-copied
	 * by clone and written only when non-null.
	 */
	private ContactSet linkInfo;
	/**
	 * Raw list of ElementKey. It is kept null rather than empty (see setUserKeys), so a null check
	 * means "no user keys". checkReadable and verifyAccess require each entry to resolve to a
	 * container element.
	 */
	private ArrayList userKeys;
	/**
	 * Null until the first addGrantedKey. The add and remove methods always replace the array
	 * rather than writing into it, and getGrantedKeys hands out a copy or an empty array.
	 */
	private ElementKey[] grantedKeys;
	
	private RgbColor sharingInfo;
	private ElementKey[] publicGroups; // only keys for which isPublicGroup() holds
	private CampusNewsSource fields;
	
	private String rootLabel;
	private String label;
	private String extraLabel; 
	
	private CountryCode storageRef;
	private UserName owner;
	private UserName groupKey2;
	
	/**
	 * Stamped from ClockSync at construction and by resetLastModified. It is serialized
	 * unconditionally.
	 */
	private long lastModified;
	private long timestamp;
	/**
	 * Null means no access entries. removeAccessKey restores null when the last key goes, so
	 * hasChildren and checkAccess can test for null alone.
	 */
	private ElementKeyIndex accessList2;
	/**
	 * Returned as the sync state by getSyncState.
	 */
	private PublicKey cryptoState;
	private ElementKey parentKey;
	/**
	 * Not serialized. getCachedVisitor replaces it whenever it is null or reports itself disposed.
	 */
	private ElementSynchronizer cachedVisitor;
	private int version3;
	/**
	 * A separate byte from the extra flags that setFlagFour and setFlagSixteenCleared change. It
	 * is written on every serialization.
	 */
	private byte flags;

	/**
	 * Creates the identity element.
	 * 
	 * @param transactions transactions to be used
	 */
	public UserElement(TransactionElements transactions, UserProfile primaryUser, UserName groupKey, ElementKey parentKey, PublicKey publicKey,
	        ContainerElement anchor)
	{
		super(primaryUser.getAccountKey(), anchor, transactions, null, ClockSync.getTimeMillis(), false, null, true);
		updateParentRef(null, getKey(), getCreatedTime());

		this.owner = primaryUser.getNameObject();
		this.groupKey2 = groupKey;
		this.parentKey = parentKey;
		this.cryptoState = publicKey;
		// Starts as an empty array rather than null, so hasPublicGroups is true for a freshly
		// constructed element.
		this.publicGroups = new ElementKey[] {};
		this.storageRef = primaryUser.getCountry();

		// lastModified is stamped after the owner fields are set, from the same clock source the
		// superclass is given.
		resetLastModified();
		// The key links link the anchor's power key to this element's read key.
		setContentInfo(new FolderKeyLinks(anchor.getContentInfo().getPowerKey(), getOwnKey(), true));
	}
	
	/**
	 * A no-op when no index exists. Once the removal leaves the index empty, the field is dropped
	 * to null, so an empty index is never kept or serialized.
	 */
	public void removeAccessKey(ElementKey elementKey) {
	    if (accessList2 != null) {
	        accessList2.remove(elementKey);
	        if (accessList2.isEmpty()) {
	            accessList2 = null;
	        }
       }
	}
	
	/**
	 * The first key creates a one-element array. Later keys copy into a new array one longer.
	 * Duplicates are rejected only when assertions are enabled.
	 */
	public void addGrantedKey(ElementKey elementKey) {
        if (grantedKeys == null) {
            grantedKeys = new ElementKey[] { elementKey };
        } else {
            assert !ArrayUtil.contains(grantedKeys, elementKey);
            grantedKeys = ArrayUtil.append(grantedKeys, elementKey, new ElementKey[grantedKeys.length + 1]);
        }
    }

    public void removeGrantedKey(ElementKey elementKey) {
        if (grantedKeys != null && grantedKeys.length > 0) {
            // The guard skips null and empty arrays. That matters because the target array passed
            // in is sized one shorter than the current one, which would be negative for an empty
            // array.
            grantedKeys = (ElementKey[]) ArrayUtil.removeElementOrNull(grantedKeys, elementKey, new ElementKey[grantedKeys.length -1]);
        }
    }
	
	public CampusNewsSource getFields()
    {
        return fields;
    }
	
	/**
	 * Replaces the whole fields object by reference. It is serialized as-is in the first buffer.
	 */
	public void applyModifier(CampusNewsSource fields2)
	{
	    this.fields = fields2;
	}

    /**
     * The first entry creates the index from its name and key. Later entries are added to the
     * existing index, so the index is non-null from here until removeAccessKey empties it.
     */
    public void addAccessEntry(NodeName name, ElementKey key) {
        if (accessList2 == null) {
            accessList2 = new ElementKeyIndex(name, key);
        } else {
            accessList2.add(key, name);
        }
    }
	
    /**
     * Uses two passes so the array has exactly the right size: the first counts keys whose
     * isPublicGroup holds, the second fills them in order. For example, a list of three keys with
     * two public groups gives a two-element array. The assertion checks that both passes agree.
     */
    public void setPublicGroups(ArrayList publicGroups2) {
        int count = 0;
        for (Iterator iterator = publicGroups2.iterator(); iterator.hasNext();) {
            ElementKey key = (ElementKey) iterator.next();
            if (key.isPublicGroup()) {
                count++;
            }
        }
        publicGroups = new ElementKey[count];
        int index = 0;
        for (Iterator iterator = publicGroups2.iterator(); iterator.hasNext();) {
            ElementKey key = (ElementKey) iterator.next();
            if (key.isPublicGroup()) {
                publicGroups[index++] = key;
            }
        }
        assert index == publicGroups.length;
    }
    
    /**
     * True whenever the array exists, even if it is empty. Only deserialized or cloned state can
     * leave it null.
     */
    public boolean hasPublicGroups() {
        if (publicGroups != null) {
            return true;
        }
        return false;
    }

	public ElementKeyIndex getAccessList2()
    {
        return accessList2;
    }
	
	/**
	 * The cached set is built once from the labels held at first call. Later label changes do not
	 * rebuild it unless setLinkInfo replaces it.
	 */
	public ContactSet getLinkInfo() {
		if (linkInfo == null)
			linkInfo = new ContactSet(rootLabel, extraLabel);
		return linkInfo;
	}

    public UserName getGroupKey()
    {
        return groupKey2;
    }
    
    public void setGroupKey(UserName groupKey2)
    {
        // Passing the owner's own name clears the group key to null. getGroupKey then returns
        // null, and no group key variable is serialized.
        if (getUserName().equals(groupKey2)) {
            this.groupKey2 = null;
        } else {
            this.groupKey2 = groupKey2;
        }
    }

    public void setLinkInfo(ContactSet linkInfo)
	{
		this.linkInfo = linkInfo;
	}

	public void resetLastModified()
	{
		lastModified = ClockSync.getTimeMillis();
	}

	@Override
	public void collectKeys(Set set)
    {
    }
	
    public UserName getUserName()
    {
	    return owner;
    }

	public boolean hasFlagFour()
	{
	    // Tests bit 0x4 of the inherited extra flags, not the flags field.
	    return CommonUtils.hasBits(getExtraFlags(), (byte) 0x4);
	}

	public void setFlagFour(boolean b)
	{
		setExtraFlag((byte) 0x4, b);
	}

	public void setFlagSixteenCleared(boolean b)
	{
		// Inverted: passing true clears bit 0x10 and passing false sets it.
		setExtraFlag((byte) 0x10, !b);
	}

	/**
	 * Increments version generation.
	 */
	public void incrementVersion()
	{
	    version3++;
	}

	public int getVersion3()
	{
		return version3;
	}

	public void setTimestamp(long timestamp2)
    {
        this.timestamp = timestamp2;
    }

	@Override
    public FileName getParentRef()
    {
        // The owner's user name serves as the parent reference.
        return getUserName();
    }
	
	public void setFlags(byte flags2)
	{
		this.flags = flags2;
	}
	
	public String getLabel2()
    {
	    return label;
    }
	
	public void setLabel(String label2)
    {
		this.label = label2;
    }

	public void setStorageRef(CountryCode storageRef2)
    {
		this.storageRef = storageRef2;
    }

    /**
     * Returns the owner's user name text, unlike getLabel2, which returns the stored label field.
     */
    public String getLabel()
	{
		return getUserName().getName();
	}
	
    @Override
    public boolean hasChildren(boolean refresh)
    {
        // Children are reported in this order: any user keys; then the current user's group
        // subscribing to this key; then modify rights; then an existing access index.
        if (userKeys != null && !userKeys.isEmpty()) {
            return true;
        }
        
        try {
            // getCurrentUser throws NotLoggedInException without declaring it.
            if (false) {
                throw (NotLoggedInException) null;
            }
            GroupElement currentGroup = getCurrentUser();
            if (currentGroup.getSubscriber().equals(getKey())) {
                return true;
            } else if (currentGroup.canModify(getKey())) {
                return true;
            } else if (getAccessList2() != null) {
                return true;
            }
        } catch (NotLoggedInException e) {
            // With no logged-in user, only the user-key check above can report children.
            return false;
        }

        return false;
    }

	@Override
    public ElementLink createSharing()
	{
		// A fresh link to the own key is built on every call; getSharing returns the same kind of
		// new link.
		return new ElementLink(getKey());
	}
	
	@Override
	public ElementLink getSharing()
	{
		return createSharing();
	}

	@Override
    public boolean isPublic()
    {
        return false;
    }
	
	@Override
	public boolean isContainer()
	{
		return false;
	}

	@Override
	public Collection collectOwnKeys(HashSet worldKeys)
	{
		// Adds only WORLD to the caller's set and returns null, so callers must read the set, not
		// the return value.
		worldKeys.add(ElementKey.WORLD);
		return null;
	}

	@Override
    public EWriteAccessScope getWriteAccessScope()
    {
		try {
			// OWNER only when the logged-in account key equals this element's key. Any other
			// account, or no login, gives READER.
			return ServiceLocator.getAccount().getAccountKey().equals(getKey()) ?
		    		EWriteAccessScope.OWNER : EWriteAccessScope.READER;
		} catch (NotLoggedInException e) {
			return EWriteAccessScope.READER;
		}
    }
	
    public EWriteAccessScope getWriteScope(MetaElement element)
    {
        // Stays null when no one is logged in. Then getKey().equals(null) is false and the scope
        // falls through to the readable check.
        ElementKey userElementKey;
        try {
            userElementKey = ServiceLocator.getAccount().getAccountKey();
        } catch (NotLoggedInException e) {
            userElementKey = null;
        }
        if (getKey().equals(userElementKey))
        {
            // For the owner, the target's type picks the scope. Types 16 and 17 give FAVORITES, 25
            // gives GROUP_POSTS, and anything else gives OWNER. For a non-owner, a readable
            // element gives READER, otherwise NONE.
            switch (element.getElementType()) {
            case 16:
            case 17:
                return EWriteAccessScope.FAVORITES;
            case 25:
                return EWriteAccessScope.GROUP_POSTS;
            default:
                return EWriteAccessScope.OWNER;
            }
        }
        else if (element.isReadable())
        {
            return EWriteAccessScope.READER;
        }
        else
        {
            return EWriteAccessScope.NONE;
        }
    }

	@Override
    protected ElementKey[] collectKeyPath(ElementResolver depth, int maxAncestorCount)
	{
		return getAncestorKeys(maxAncestorCount);
	}

	@Override
    public ElementKey[] getAncestorKeys(int maxAncestorCount)
	{
		// Only slot 0 is filled with the own key. The rest stay null, so a count of 3 gives [key,
		// null, null]. A count of 0 throws, because slot 0 does not exist.
		ElementKey[] ancestors = new ElementKey[maxAncestorCount];
		ancestors[0] = getKey();
		return ancestors;
	}
	
    public boolean checkAccess(FilePath forbiddenPaths)
    {
	    // False when no access index exists, whatever paths are given.
	    if (accessList2 != null && accessList2.containsAny(forbiddenPaths))
	        return true;
	    return false;
    }

    public boolean requiresResolution(ElementResolver resolver)
	{
		return false;
	}

    public ArrayList getExtraChildren()
    {
        return null;
    }

    public SignedMessage openContent(MetaElement element) throws ElementUndecryptableException,
    NoClearanceAnchorElementException, NullKeyElementException {
        // The request, query, key, element-key and status messages are chosen by the scope from
        // getWriteScope. NONE, or any other scope, yields null.
        switch (getWriteScope(element)) {
        case OWNER:
        case FAVORITES:
        case GROUP_POSTS:
            return new SignedRequestMessage(getSignature());
        case READER:
            // The self check comes first, so this element never reaches getAnchorOrThrow, which
            // always throws on this class.
            if(element.getKey().equals(getKey())) {
                return new SignedQueryMessage(element);
            }
            if (element.isPublic()) {
                return new SignedKeyMessage(element);
            }
            FolderElement2 anchor = element.getAnchorOrThrow();
            // An anchor with password keys gets a message that carries the anchor's key. All other
            // non-public targets get a status message.
            if (anchor.getContentInfo().hasPasswordKeys()) {
                return new ElementKeyMessage(element, anchor.getKey());
            }
            return new SignedStatusMessage(element);
        default:
            return null;
        }
    }
    
    /**
     * Returns the key of this element followed by the keys of its directory group.
     * 
     * @return collection of {@link ElementKey}s
     * @throws ElementUndecryptableException if the directory group may not be read
     * @throws ElementNeverExistedException if no directory key is set
     */
    public Collection getElements() throws ElementNeverExistedException, ElementUndecryptableException {
        // The own key always comes first. A null directory group adds nothing more, while the
        // exceptions from getDirectoryGroup propagate and no partial collection is returned.
        Collection keys = new ArrayList();
        keys.add(getKey());
        ElementGroup group = getDirectoryGroup();
        if (group != null) {
            for (ElementKey groupKey : group.getKeys()) {
                keys.add(groupKey);
            }
        }
        return keys;
    }

    @Override
	public void checkReadable(ElementResolver resolver, SymmetricKey powerKey, KeyLinks keyLinks)
			throws KeyLinksException, MultipleElementException
	{
		super.checkReadable(resolver, powerKey, keyLinks);

		// Every user key must resolve, under this element's subscriber, to a container element, or
		// KeyLinksException stops the apply. The check runs after the superclass has applied the
		// key links.
		if (userKeys != null)
		    for (Iterator i = userKeys.iterator(); i.hasNext();)
			{
		        ElementKey key = (ElementKey) i.next();
		        // The lookup key pairs this element's subscriber, which is its own key, with each
		        // user key. A result that is not a FolderElement2 fails the cast before the
		        // container test.
		        FolderElement2 untranslatable = (FolderElement2) getCryptoContext().findElement((new KeyKey(getSubscriber(), key)));
		        if (untranslatable.isContainer())
		            ;
		        else
		            throw new KeyLinksException(Messages.format("Error.UserElement.Pulbic", untranslatable)); //$NON-NLS-1$
	        }
	}

	@Override
    public void verifyAccess(ElementResolver resolver, SymmetricKey key, KeyLinks keyLinks)
            throws KeyLinksException, MultipleElementException
    {
	    super.verifyAccess(resolver, key, keyLinks);
	    // Same check as applyKeyLinks, but each element is opened rather than looked up.
	    if (userKeys != null)
	        for (Iterator i = userKeys.iterator(); i.hasNext();)
	        {
	            ElementKey userKey = (ElementKey) i.next();
	            // Opening with a null action reaches each element through openElement instead of
	            // findElement. A non-container still throws KeyLinksException.
	            FolderElement2 untranslatable = (FolderElement2) getCryptoContext().openElement(null, new KeyKey(getSubscriber(), userKey), true);
	            if (untranslatable.isContainer())
	                ;
	            else
	                throw new KeyLinksException(Messages.format("Error.UserElement.Public", untranslatable)); //$NON-NLS-1$
	        }
    }

	@Override
    public FolderElement2 getAnchor()
    {
	    // No anchor is reported. Code that needs one must use getAnchorOrThrow, which always
	    // throws here.
	    return null;
    }
	
    @Override
    public FolderElement2 getAnchorOrThrow() throws NoClearanceAnchorElementException
    {
        throw new NoClearanceAnchorElementException();
    }

	@Override
	public EWriteAccessScope writeAccessScope(ElementKey creator)
	{
		// Compares against the creator argument, not the logged-in account, so it works without a
		// login.
		return getKey().equals(creator) ?
			EWriteAccessScope.OWNER : EWriteAccessScope.READER;
	}	

	public ArrayList copyUserKeys()
	{
	    // A null list gives a new empty list. Otherwise it returns a shallow copy, so callers can
	    // change the list without touching this element, while the keys themselves are shared.
	    return userKeys == null ? new ArrayList(1) : (ArrayList) userKeys.clone();
	}
	
	public ElementKey[] getGrantedKeys()
	{
	    // Returns a copy so callers cannot write into the stored array.
	    return grantedKeys == null ? new ElementKey[0] : grantedKeys.clone();
	}

	public boolean hasKey(ElementKey userDirKey)
	{
		// Checks a copy of the user keys; a null field gives false through the empty list.
		return copyUserKeys().contains(userDirKey);
	}

	public void setUserKeys(ArrayList userKeys)
    {
		// An empty list is stored as null. A non-empty one is kept by reference, so later changes
		// by the caller show here. A null argument throws on size().
		this.userKeys = userKeys.size() == 0 ? null : userKeys;
    }

    public FolderElement2 getChildFolder(FileName folderName, boolean create)
    {
		invalidate();
		// The cache is invalidated before each child lookup. Creating a missing folder needs a
		// transaction, which this lookup does not have, so create finds only existing folders.
		return (FolderElement2) findChild(folderName, false);
    }

	@Override
    public boolean isLoaded()
    {
		// Once the service locator is initialized, freshness comes from the scheduler's
		// synchronizer instead of the superclass.
		if (ServiceLocator.isInitialized())
			return getCachedVisitor().isUpToDate(this);
		else
			return super.isLoaded();
    }
	
	private ElementSynchronizer getCachedVisitor()
    {
		// A disposed synchronizer is replaced with the scheduler's current one for this element,
		// so a stale one is never asked.
		if (cachedVisitor == null || cachedVisitor.isDisposed())
			cachedVisitor = ServiceLocator.getCore().getScheduler().getOrCreate(this);
		return cachedVisitor;
    }

	@Override
	public void load(ElementResolver resolver, SyncCallback callback)
	{
		// Before initialization, the superclass load runs with the given resolver. Afterwards the
		// resolver is ignored, and the callback waits on the synchronizer.
		if (ServiceLocator.isInitialized())
			getCachedVisitor().awaitSync(this, callback);
		else
			super.load(resolver, callback);
	}
	
	public PrivateKey getGroupAccess() {
        // Only the owner's own group, whose subscriber is this key, supplies its signing key. For
        // anyone else this returns null.
        GroupElement currentUser = getCurrentUser();
        if (currentUser.getSubscriber().equals(getKey())) {
            return currentUser.getSigningKey();
        } else {
            return null;
        }
    }
	
	@Override
	public AbstractSignedMessage getSignature() {
	    // The deferred message gets whatever getGroupAccess returned, which is null for
	    // non-owners.
	    return new DeferredSignedMessage(this, getGroupAccess());
	}

	public void rename(FileName toFileName)
	{
	}

    @Override
    public ReadOnlyKeyLinksNode newAccessView()
    {
        return new ReadOnlyKeyLinksNode(this, getContentInfo());
    }

	@Override
    public byte[] getChildTypes()
    {
	    // These type codes include 16 and 25, which getWriteScope maps to FAVORITES and
	    // GROUP_POSTS for the owner.
	    return new byte[] {
	            15,
	            18,
	            16,
	            25,
	            27,
	            26,
	    };
    }
    
	@Override
	public void unlockWithElement(MetaElement element) throws ElementUndecryptableException
    {
		// The argument must be a GroupElement, or the cast throws ClassCastException.
		final GroupElement group = (GroupElement) element;
	    if (group.getSubscriber().equals(getKey())) {
	        try {
	            // Unlocks from the owning group's content info. If the key is invalid but the
	            // element is already unlocked, that is accepted, with an assertion check that it
	            // is readable.
	            getContentInfo().unlockFromParent(this, group.getContentInfo());
	        } catch (InvalidKeyButAlreadyUnlockedException e) {
	            assert(isReadable());
	        }
	    } else {
	        // A group that does not subscribe to this key cannot unlock it, so only the public
	        // folder key is tried.
	        revokeUnreadable();
	    }
	    assert(isReadable());
    }

    public void revokeUnreadable() throws ElementUndecryptableException {
        // Tries the public folder key only while the element is unreadable, so repeated calls do
        // no extra work.
        if (!isReadable()) {
            tryUnlock(getContentInfo().getPublicFolderKey());
        }
    }
    
    @Override
    public void unlockIfNeeded(MetaElement element) throws ElementUndecryptableException {
        // A readable element must be a UserElement, because its power key is read through that
        // cast. An unreadable one only offers its symmetric key.
        if (element.isReadableNow()) {
            try {
                getContentInfo().unlockWithPowerKey(this, ((UserElement) element).getContentInfo().getPowerKey());
            } catch (InvalidKeyButAlreadyUnlockedException e) {
                assert(isReadable());
            }
        } else {
            tryUnlock(element.getSymmetricKey());
        }
    }

	@Override
	public void onUnlocked()
	{
		// After unlocking, a user who can modify this element resolves its directory group early.
		// Any ElementException is ignored, including a missing directory key, so unlocking itself
		// never fails here.
		if (ServiceLocator.isInitialized()) {
		    try {
                if (getCurrentUser().canModify(getKey())) {
                    getCryptoContext().resolveElement((ElementAction) null, getDirectoryKey());
                }
            } catch (ElementException e) {
            }
		}
	}

	@Override
    public byte getType2()
    {
	    return 5;
    }

	@Override
	public PublicKey getSyncState() {
	    return cryptoState;
	}

	@Override
	public void applyState(SymmetricKey key) throws ElementUndecryptableException {
	    // The key argument is ignored; state is applied by unlocking with the public folder key.
	    tryUnlock(getContentInfo().getPublicFolderKey());
    }

    @Override
    public void collectKeysInto2(Set domainKeys) {
        collectAccessKeys(domainKeys);
    }

    @Override
    public void collectAccessKeys(Set set) {
        // Adds exactly one KeyKey, built from this element's own key, since getSubscriber returns
        // getKey().
        set.add(new KeyKey(getSubscriber()));
    }

    @Override
    public UserElement findOwner()
    {
        return this;
    }

	@Override
    public FilePath unlockIfNeeded(ElementResolver resolver)
	{
		// The resolver is not used; the path is built from the user name alone.
		return new FilePath(getUserName());
	}

    @Override
    public FilePath getDomainView()
    {
        return getOwnDomain();
    }

    @Override
    public void loadAsync(ElementListener listener)
    {
        // Calls the listener right away on the calling thread with the user-name path.
        listener.onElement(unlockIfNeeded((ElementResolver) null));
    }

    @Override
    public ElementKey getSubscriber()
    {
        // Being its own subscriber, this element makes every KeyKey built under getSubscriber()
        // rooted at its own key.
        return getKey();
    }

    @Override
    public UserElement getOwner()
    {
        return this;
    }

    /**
     * The user element is its own group (see getSubscriber): there is no group key above it.
     */
    @Override
    public ArrayList getGroupKeyList()
    {
        return null;
    }

    @Override
    public ElementKey getLinkKey()
    {
        // Returns the service-wide default link key. The superclass value stays reachable through
        // getCredentials.
        return ServiceLocator.getDefaultLinkKey();
    }

    /**
     * Key of the user's group element, the parent this element was created under.
     */
    public ElementKey getCredentials()
    {
        return super.getLinkKey();
    }

    @Override
    public long getSizeFor(ElementResolver resolver)
    {
        return 0L;
    }

    @Override
    protected ElementAction getResolver()
    {
        return null;
    }

    @Override
    public void unlockFrom(ElementResolver resolver) throws ElementUndecryptableException
    {
        try {
            // getCurrentUser throws NotLoggedInException without declaring it.
            if (false) {
                throw (NotLoggedInException) null;
            }
            // A logged-in user unlocks through their current group element. Without a login, the
            // catch falls back to the public folder key.
            unlockWithElement(getCurrentUser());
        } catch(NotLoggedInException e) {
            revokeUnreadable();
        }
    }

    @Override
    public void notifyWhenAvailable(ElementEventListener listener)
    {
        try {
            // The listener gets either onElementAvailable or onError, never both. A failing
            // ensureReadable skips availability.
            ensureReadable();
            listener.onElementAvailable(this);
        } catch (ElementException e) {
            listener.onError(e);
        }
    }
	
    /**
     * Returns the key of this user's directory {@link ElementGroup}.
     * 
     * @return directory key {@link KeyKey}
     * @throws ElementNeverExistedException if no directory key is set
     */
    public KeyKey getDirectoryKey() throws ElementNeverExistedException {
        // The directory key is the entry of type 21 in the inherited access list, scoped under
        // this element's key. With no such entry, the directory is reported as never existing.
        ElementKey groupKey = getAccessList().getKeyOfType((byte) 21);
        if (groupKey == null) {
            throw new ElementNeverExistedException();
        }
        return new KeyKey(getKey(), groupKey);
    }
    
    /**
     * Returns group element of user's directory.
     * 
     * @throws ElementNeverExistedException thrown if no directory key is set
     * @throws ElementUndecryptableException thrown if the current user may not read the directory group
     */
    public ElementGroup getDirectoryGroup() throws ElementNeverExistedException, ElementUndecryptableException {
        GroupElement currentUser = getCurrentUser();
        // Only the owner's own group, or a user who can modify this element, may read the
        // directory. Building the exception calls getDirectoryKey, so a missing directory key
        // throws ElementNeverExistedException instead.
        if (!currentUser.getSubscriber().equals(getSubscriber()) && !currentUser.canModify(getKey())) {
            throw new ElementUndecryptableException(getDirectoryKey());
        }
        return (ElementGroup) getCryptoContext().resolveElement((ElementAction) null, getDirectoryKey());
    }

	@Override
    public ElementKey getLinkGroupKey()
    {
		try {
			// Unlike getWriteAccessScope, a missing login is not mapped to a default. It surfaces
			// as an unchecked ApplicationRuntimeException.
			return ServiceLocator.getAccount().getAccountKey();
		} catch (NotLoggedInException e) {
			throw new ApplicationRuntimeException(e);
		}
    }

	@Override
    public UserElement clone()
    {
	    // The user-key list, access index and link info are copied so the clone can change them
	    // independently. The grantedKeys and publicGroups arrays are shared, but every mutator
	    // here replaces those arrays rather than writing into them.
	    final UserElement clone = (UserElement) super.clone();
        if (userKeys != null) {
            clone.userKeys = (ArrayList) userKeys.clone();
        }
        if (accessList2 != null) {
            clone.accessList2 = accessList2.clone();
        }
        if (linkInfo != null) {
            clone.linkInfo = linkInfo.clone();
        }
        return clone;
    }

	@Override
	public short getType() {
		return 3;
	}

	public UserElement() {
		super();
	}

	@Override
	public int getSizeHint(ByteBuffer buf) {
		// The superclass reads its part first. Then a signed count byte gives the number of
		// variables, so a count above 127 reads as negative and the loop reads nothing.
		int __countKnown = super.getSizeHint(buf);
		byte varCount = buf.get();
		for (int i = 0; i < varCount; i++) {
			// Each variable is a length, an int id and a payload. The payload's start position is
			// kept so readBlock can use it with the length after the switch.
			int length = BufferCodec.readSerialized(buf);
			int varId = buf.getInt();
			int scanPos = buf.position();
			switch (varId) {
			case 94842723: sharingInfo = RgbColor.read(buf); break;
			case 1446899510: cryptoState = PublicKey.fromBuffer(buf); break;
			case 3373707: owner = UserName.fromBuffer(buf); break;
			case 957831062: storageRef = CountryCode.fromBytes(buf); break;
			case -1998892262: fields = (CampusNewsSource) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buf); break;
			case -275887980: parentKey = ElementKey.createFromData(buf); break;
			// Lists are stored as a compact count followed by that many keys. A count of 2 reads
			// two keys into a fresh list, replacing any earlier one.
			case 581992220: userKeys = new ArrayList(); int userKeyCount = BufferCodec.readCompactInt(buf); for (int userKeyCounter = 0; userKeyCounter < userKeyCount; userKeyCounter++) { ElementKey listItem = ElementKey.createFromData(buf); userKeys.add(listItem); } break;
			case 1975925418: accessList2 = ElementKeyIndex.fromBuffer(buf); break;
			case 1330852282: groupKey2 = UserName.fromBuffer(buf); break;
			case 1350872230: lastModified = BufferCodec.readLong(buf); break;
			case -567451565: linkInfo = ContactSet.fromBytes(buf); break;
			case -1237460524: publicGroups = new ElementKey[BufferCodec.readCompactInt(buf)]; for (int varCount2 = 0; varCount2 < publicGroups.length; varCount2++) { ElementKey listItem = ElementKey.createFromData(buf); publicGroups[varCount2] = listItem; } break;
			case -1794460371: version3 = BufferCodec.readIntValue(buf); break;
			case -1249512767: flags = BufferCodec.readByte(buf); break;
			case 1474622883: grantedKeys = new ElementKey[BufferCodec.readCompactInt(buf)]; for (int count3 = 0; count3 < grantedKeys.length; count3++) { ElementKey listItem = ElementKey.createFromData(buf); grantedKeys[count3] = listItem; } break;
			case -485371922: label = BufferCodec.readUtf16String(buf); break;
			case -1209078547: timestamp = BufferCodec.readLong(buf); break;
			case -867516440: extraLabel = BufferCodec.readUtf16String(buf); break;
			case -1104297293: rootLabel = BufferCodec.readUtf16String(buf); break;
			// An unknown id is passed to addBlock with its length and the known-count, instead of
			// failing the read.
			default: addBlock(buf, length, varId, __countKnown); break;
			}
			readBlock(buf, scanPos, length, varId);
		}
		// Returns one more than the superclass count, matching the value getExtraSize returns.
		return __countKnown + 1;
	}

	@Override
	public int getExtraSize(ByteBuffer buf1, ByteBuffer buf2) {
		// The superclass writes first. A count byte is then reserved in each buffer and filled in
		// at the end, once the number of variables written is known.
		int __countKnown = super.getExtraSize(buf1, buf2);
		byte __countExtra1, __countExtra2;
		__countExtra1 = __countExtra2 = 0;
		// The first buffer holds parentKey, sharingInfo, storageRef, owner, accessList2, userKeys,
		// cryptoState and fields. Every other variable goes to the second buffer, which is handed
		// to writeEncryptedBlocks.
		int posVariablesCount = reserveByte(buf1);
		int encVariablesCount = reserveFlagByte(buf2);
		int varStart = 0;
		// Each variable reserves a length field tagged with its id, writes its payload, then
		// patches the length. Null fields are skipped, and each write bumps its buffer's counter.
		if (parentKey != null) { __countExtra1++; varStart = reserveLengthField(buf1, -275887980); parentKey.toBytes(buf1); patchLength(buf1, varStart); }
		if (grantedKeys != null) { __countExtra2++; varStart = reserveLengthField(buf2, 1474622883); BufferCodec.putVarInt(grantedKeys.length, buf2); for (int idxgrantedKeys = 0; idxgrantedKeys < this.grantedKeys.length; idxgrantedKeys++) { grantedKeys[idxgrantedKeys].toBytes(buf2); } patchLength(buf2, varStart); }
		// timestamp, flags, lastModified and version3 are written unconditionally. With every
		// nullable field null, the counts are 0 for the first buffer and 4 for the second.
		__countExtra2++; varStart = reserveLengthField(buf2, -1209078547); BufferCodec.putLong(timestamp, buf2); patchLength(buf2, varStart);
		if (sharingInfo != null) { __countExtra1++; varStart = reserveLengthField(buf1, 94842723); sharingInfo.toBytes(buf1); patchLength(buf1, varStart); }
		if (linkInfo != null) { __countExtra2++; varStart = reserveLengthField(buf2, -567451565); linkInfo.toBytes(buf2); patchLength(buf2, varStart); }
		if (storageRef != null) { __countExtra1++; varStart = reserveLengthField(buf1, 957831062); storageRef.toBytes(buf1); patchLength(buf1, varStart); }
		if (groupKey2 != null) { __countExtra2++; varStart = reserveLengthField(buf2, 1330852282); groupKey2.toBytes(buf2); patchLength(buf2, varStart); }
		__countExtra2++; varStart = reserveLengthField(buf2, -1249512767); BufferCodec.putByte(flags, buf2); patchLength(buf2, varStart);
		if (publicGroups != null) { __countExtra2++; varStart = reserveLengthField(buf2, -1237460524); BufferCodec.putVarInt(publicGroups.length, buf2); for (int idxpublicGroups = 0; idxpublicGroups < this.publicGroups.length; idxpublicGroups++) { publicGroups[idxpublicGroups].toBytes(buf2); } patchLength(buf2, varStart); }
		if (label != null) { __countExtra2++; varStart = reserveLengthField(buf2, -485371922); BufferCodec.writeUtf16String(label, buf2); patchLength(buf2, varStart); }
		__countExtra2++; varStart = reserveLengthField(buf2, 1350872230); BufferCodec.putLong(lastModified, buf2); patchLength(buf2, varStart);
		if (owner != null) { __countExtra1++; varStart = reserveLengthField(buf1, 3373707); owner.toBytes(buf1); patchLength(buf1, varStart); }
		if (accessList2 != null) { __countExtra1++; varStart = reserveLengthField(buf1, 1975925418); accessList2.toBytes(buf1); patchLength(buf1, varStart); }
		if (rootLabel != null) { __countExtra2++; varStart = reserveLengthField(buf2, -1104297293); BufferCodec.writeUtf16String(rootLabel, buf2); patchLength(buf2, varStart); }
		// The count is taken from size() before the keys are written. Each iteration lowers it by
		// one.
		if (userKeys != null) { __countExtra1++; varStart = reserveLengthField(buf1, 581992220); int listCount = userKeys.size();
	BufferCodec.putVarInt(listCount, buf1);
	for (Iterator i = userKeys.iterator(); i.hasNext(); listCount--) {
		Object el = i.next();
		((ElementKey) el).toBytes(buf1);
	}
	// Reaching zero shows the list did not change size while it was being written.
	assert listCount == 0;
 patchLength(buf1, varStart); }
		if (cryptoState != null) { __countExtra1++; varStart = reserveLengthField(buf1, 1446899510); cryptoState.toBytes(buf1); patchLength(buf1, varStart); }
		if (extraLabel != null) { __countExtra2++; varStart = reserveLengthField(buf2, -867516440); BufferCodec.writeUtf16String(extraLabel, buf2); patchLength(buf2, varStart); }
		if (fields != null) { __countExtra1++; varStart = reserveLengthField(buf1, -1998892262); fields.toBytes(buf1); patchLength(buf1, varStart); }
		__countExtra2++; varStart = reserveLengthField(buf2, -1794460371); BufferCodec.putInt(version3, buf2); patchLength(buf2, varStart);
		// The counts gathered above go into the reserved count bytes. These are the counts
		// getSizeHint reads back as varCount.
		writeBlocks(buf1, __countExtra1, posVariablesCount, __countKnown);
		writeEncryptedBlocks(buf2, __countExtra2, encVariablesCount, __countKnown);
		return __countKnown + 1;
	}

}
