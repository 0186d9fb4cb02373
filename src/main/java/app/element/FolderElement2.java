/*
 * Models a folder element whose key links decide how it is unlocked, and which may hold an extra
 * encrypted store of links that is counted and listed next to its regular children. There are
 * several unlock paths: the public flag of a PublicFolderKeyLinks (isContainer, unlockPublic), a
 * share entry or share key from the subscriber's share registry (unlockFromShares), a parent's
 * power or meta key (unlockIfNeeded), or the superclass resolver. The links field is shared state.
 * getLinks loads it with the files key on each call and drops it on a padding failure. addLink
 * creates it lazily, and removeLink drops it once it is empty. Rekeying re-encrypts it after a
 * files-key rotation. Verification and rekeying walk children recursively through the access list,
 * and the size-hint and extra-size methods read and write the store as a tagged block.
 */
package app.element;

import app.access.AccessEntry;
import app.cache3.TransactionCache;
import app.element3.ElementStore;
import app.element3.LinkEntry;
import app.element3.ResourceSearch;
import services.ServiceLocator;
import app.logging.ErrorReporter;
import app.relation.ListAppend;
import app.sharing.ShareManager;
import app.sharing.ShareRegistry;
import app.sync2.SyncCallback;
import app.transaction3.TransactionElements;
import app.transactions.CreateFolderTransaction;
import cipher.SymmetricKey;
import crypto2.PrivateKey;
import keylinknodes.KeyLinksNode;
import keylinks.KeyLinks;
import keylinks.FolderKeyLinks;
import keylinks.PublicFolderKeyLinks;
import fetch.ElementResolver;
import meta.element.MetaElement;

import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.rmi.signature.DeferredSignedMessage;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.security.exception.BadPaddingRuntimeException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.MultipleElementException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NullKeyElementException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Folder element that can carry an extra store of links next to its regular children. Its key links
 * are a PublicFolderKeyLinks, whose public flag decides most unlock paths below.
 */
public class FolderElement2 extends ContainerElement {

    /**
     * Encrypted extra links, where null means there are none. It is created by the first addLink.
     * It is set back to null when the last link is removed or when decryption fails in getLinks.
     * It is read and written as its own block in getSizeHint and getExtraSize.
     */
    private ElementStore links;

    public FolderElement2(ElementKey key, ContainerElement parent, TransactionElements transactionElements, NodeName name, long length, boolean readable) {
        super(key, parent, transactionElements, name, length, readable);
        // The key links are built from the parent's power key and meta key plus this folder's own
        // key, so the parent's content info must already be set. Of the constructors shown, this
        // is the only one that installs a PublicFolderKeyLinks, which the casts in unlockPublic
        // and makePublic rely on.
        setContentInfo(new PublicFolderKeyLinks(parent.getContentInfo().getPowerKey(), getOwnKey(), parent.getContentInfo().getMetaKey()));
    }

    /**
     * This constructor takes the links store as given and does not call setKeyLinks; the dummy
     * flag is never read.
     */
    protected FolderElement2(ElementKey key, ContainerElement parent, TransactionElements transactionElements, NodeName name, long length, boolean readable, ElementStore links, boolean dummy) {
        super(key, parent, transactionElements, name, length, readable);
        this.links = links;
    }

    protected FolderElement2(ElementKey key, ElementKey parentKey, TransactionElements txnElements, long length) {
        // This constructor sets neither a links store nor key links itself.
        super(key, parentKey, txnElements, length);
    }


    @Override
    public FolderKeyLinks getContentInfo() {
        // Narrowing cast: every use of getContentInfo in this class expects a FolderKeyLinks, and
        // any other type fails here with a ClassCastException.
        return (FolderKeyLinks) super.getContentInfo();
    }

    /* Resolve through a stored link when one matches the searched resource */

    @Override
    protected void startSearch(ResourceSearch context) {
        ElementStore links = getLinks();
        // Looks for a stored link matching the searched resource. With no store, or one that
        // getLinks could not load, the search falls back to the regular children.
        OwnedPayloadRecord link = links == null ? null : links.findByResource(context.getResource());
        if (link == null) {
            super.startSearch(context);
        } else {
            // Counts one more pending step on the search and records the link's target key. It
            // then fires an event for that target, keyed by this folder's subscriber, and passes
            // the search context along.
            context.incrementPending();
            context.setKey(link.getTargetKey());
            getCryptoContext().fireEvent(null, new KeyKey(getSubscriber(), link.getTargetKey()), context);
        }
    }

    /* Return the number of immediate children */

    @Override
    public int countChildren(boolean unlockedOnly) {
        // Uses getLinks rather than the field, so links that cannot be loaded with the files key
        // are not counted. For example, 3 regular children plus a loaded store of 2 links gives 5.
        ElementStore extraLinks = getLinks();

        if (extraLinks != null) {
            return super.countChildren(unlockedOnly) + extraLinks.getSize();
        } else {
            return super.countChildren(unlockedOnly);
        }
    }

    /* Collect the keys of this folder and its ancestors */

    @Override
    public void collectKeys(Set collection) {
        // Only a folder with password keys adds its own key; the walk always continues through the
        // parent.
        if (getContentInfo().hasPasswordKeys()) {
            collection.add(getKey());
        }
        getParent().collectKeys(collection);
    }

    /* Return whether any immediate children are known */

    @Override
    public boolean hasChildren(boolean unlockedOnly) {
        // Reads the field directly without loading it with the files key, unlike countChildren and
        // listChildInfo.
        return super.hasChildren(unlockedOnly) || links != null && !links.isEmpty();
    }

    /* Add each extra link to the child info */

    @Override
    public ArrayList listChildInfo() {
        ArrayList list = super.listChildInfo();
        if (getLinks() != null) {
            // Each link adds its payload and owner as a KeyedRef, placed after the regular
            // children's entries.
            for (OwnedPayloadRecord link: getLinks().getAllElements()) {
                list.add(new KeyedRef(link.getPayload(), link.getOwner()));
            }
        }
        return list;
    }

    /*
     * Access to additional links
     */

    @Override
    public ElementStore getLinks() {
        if (links == null) {
            return null;
        }

        // The store is returned only after it is loaded with the current files key. Without a
        // store or without a files key, the folder acts as if it has no links.
        SymmetricKey key = getContentInfo().getFilesKey();
        if (key == null) {
            return null;
        }

        try {
            this.links.load(key);
            return this.links;
        } catch (BadPaddingRuntimeException e) {
            // A padding failure means the store cannot be decrypted with this key. It is reported
            // and dropped, so later calls return null and the next addLink starts a fresh store.
            ErrorReporter.reportErrorWithComment("Had to remove links in " + this + " due to unrecoverable encryption problem.", e);
            links = null;
            return null;
        }
    }

    public void initLinks(SymmetricKey key) {
        // Precondition: no store exists yet. The assertion guards against replacing existing links
        // when assertions are enabled.
        assert links == null;
        links = new ElementStore(key);
    }

    public LinkEntry linkPendingCopy(OwnedPayloadRecord link) {
        // Pairs the record with the current files key in a LinkEntry.
        return new LinkEntry(link, getContentInfo().getFilesKey());
    }
    
    /**
     * Insert the given {@code link} in the links list of this item.
     */
    public int addLink(LinkEntry link) {
        if (links == null) {
            // The store is created lazily with the current files key, and the result is whatever
            // insertLink reports.
            initLinks(getContentInfo().getFilesKey());
        }

        return links.insertLink(link);
    }

    public void removeLink(LinkEntry link) {
        // Requires an existing store. Once the last link is removed, the store is dropped, so the
        // field reads null again.
        links.removeLink(link);
        if (links.isEmpty()) {
            clearLinks();
        }
    }

    public void clearLinks() {
        // Only valid on an empty store, which is how removeLink calls it.
        assert links.isEmpty();
        links = null;
    }

    @Override
    public boolean isLoaded() {
        // Loaded here means readable now; the folder keeps no separate fetched state.
        return isReadableNow();
    }

    @Override
    public void load(ElementResolver resolver, SyncCallback listener) {
        // There are three cases. An already readable folder finishes at once with false. A public
        // folder is unlocked locally and finishes with true. Any other folder is fetched
        // asynchronously, with the listener wrapped in a DelegatingListener.
        if (isReadableNow()) {
            listener.onFinished(this, false);
        } else if (isContainer()) {
            try {
                unlockPublic();
                listener.onFinished(this, true);
            } catch (ElementUndecryptableException e) {
                // A public folder that still fails to unlock becomes an unchecked exception,
                // because load declares none.
                throw new ApplicationRuntimeException(e);
            }
        } else {
            fetchInternal(resolver, new DelegatingListener(this, listener));
        }
    }

    private void fetchInternal(ElementResolver resolver, SyncCallback listener) {
        // The EventForwarder receives this folder, the resolver and the caller's listener; true is
        // passed straight to loadAsync.
        loadAsync(resolver, new EventForwarder(this, resolver, listener), true);
    }


    /**
     * A folder is public if it is published, publicly shared, or its parent is public.
     */
    @Override
    public boolean isPublic() {
        // When neither local condition holds, this recurses up the parent chain until some
        // ancestor reports itself public.
        return published || isContainer() || getParent().isPublic();
    }

    @Override
    public FolderElement2 getAnchor() {
        // The anchor is the nearest folder with the public flag, either this one or an ancestor.
        return isContainer() ? this : getParent().getAnchor();
    }

    @Override
    public FolderElement2 getAnchorOrThrow() throws NoClearanceAnchorElementException {
        // Returns this folder when the subscriber's share registry has a share for its key.
        // Otherwise the superclass does the search and may throw
        // NoClearanceAnchorElementException.
        return ServiceLocator.getInstance().getShareManager().getStateIndex(getSubscriber()).hasShare(getKey()) ? this : super.getAnchorOrThrow();
    }

    /**
     * Return the signature for this shared item, or null if there is no share info.
     */
    public AbstractSignedMessage getSignature() throws ElementUndecryptableException, NullKeyElementException {
        PrivateKey shareInfo = ServiceLocator.getInstance().getShareManager().getStateIndex(getSubscriber()).getShareInfo(getKey());
        // The message is built from this folder, its subscriber and the share's private key.
        return shareInfo == null ? null : new DeferredSignedMessage(this, getSubscriber(), shareInfo);
    }

    @Override
    public byte[] getChildTypes() {
        return new byte [] { 15, 18, 26 };
    }

// Public share

    @Override
    public boolean isContainer() {
        // The first constructor sets a PublicFolderKeyLinks; a machine's backup folder (KeyLinksEntry)
        // is never public.
        assert getContentInfo() != null: toString();
        // True only for a PublicFolderKeyLinks whose public flag is set; any other key links type
        // reads as not public.
        return getContentInfo() instanceof PublicFolderKeyLinks && ((PublicFolderKeyLinks) getContentInfo()).isPublic();
    }

    /**
     * Mark this folder as public.
     */
    public void makePublic() {
        ((PublicFolderKeyLinks) getContentInfo()).setPublic(true);
        // Besides setting the flag, it calls initSize with the current synchronized clock time.
        // The cast fails unless the key links are a PublicFolderKeyLinks.
        initSize(ClockSync.getTimeMillis());
    }

    /**
     * Collect my own keys. A public folder only yields the world key.
     * @return a collection of linked keys, or null for a public folder.
     */
    @Override
    public Collection collectOwnKeys(HashSet collection) {
        // A public folder replaces everything collected so far with the world key and returns
        // null, so callers get no linked keys from it.
        if (isContainer()) {
            collection.clear();
            collection.add(ElementKey.WORLD);
            return null;
        }

        if (getContentInfo().hasPasswordKeys()) {
            collection.add(getKey());
        }

        ArrayList<ElementKey> linkedLinks = new ArrayList<ElementKey>();

        // Shared keys are gathered only when the key links have meta data and the folder's
        // subscriber is the user root key. The KeyCollector fills both linkedLinks and the
        // collection.
        if (getContentInfo().getMeta() != null) {
            ShareManager shareManager = ServiceLocator.getInstance().getShareManager();
            if (getSubscriber().equals(shareManager.getUserRootKey())){
                shareManager.getRootIndex().forEachSharedKey(getKey(), new KeyCollector(this, linkedLinks, collection));
            }
        }

        // The superclass result may be null; otherwise its keys are appended after the shared
        // ones.
        Collection parentKeys = super.collectOwnKeys(collection);
        if (parentKeys != null) {
            linkedLinks.addAll(parentKeys);
        }

        return linkedLinks;
    }

// KeyLinks implementations

    /**
     * Try to unlock from the public state or the shares, falling back to the resolver.
     */
    @Override
    public void unlockFrom(ElementResolver resolver) throws ElementUndecryptableException {
        // Does nothing when already readable. The first attempt is a public unlock or a share
        // unlock. On any ElementException, the superclass resolver path runs. If that also fails,
        // the shares are tried again, keeping the password hope only from an
        // ElementUndecryptableException. An exception from this last attempt propagates to the
        // caller.
        if (!isReadable()) {
            try {
                if (isContainer()) {
                    unlockPublic();
                } else {
                    unlockFromShares(false);
                }
            } catch (ElementException e) {
                try {
                    super.unlockFrom(resolver);
                } catch (ElementUndecryptableException e2) {
                    unlockFromShares(e2.hasPasswordHope());
                } catch (ElementException e2) {
                    unlockFromShares(false);
                }
            }
        }
    }

    @Override
    public void unlockWithElement(MetaElement parent) throws ElementUndecryptableException {
        // For a public folder owned by the current user, its key is appended to the user root's
        // key list when missing. Failures to read the user are ignored, and the superclass unlock
        // runs in every case.
        if (isContainer()) {
            try {
                // getCurrentUser throws its ElementException without declaring it.
                if (false) {
                    throw (ElementException) null;
                }
                GroupElement user = getCurrentUser();
                if (user.getSubscriber().equals(getSubscriber())) {
                    UserElement root = user.getOwner();
                    if (!root.copyUserKeys().contains(getKey())) {
                        new ListAppend(root, this).enlist();
                    }
                }
            } catch (ElementException ignored) {
                // Problem fetching user data
            }
        }
        super.unlockWithElement(parent);
    }

    @Override
    public void notifyWhenAvailable(ElementEventListener listener) {
        // A public folder is unlocked locally, and the listener hears at once, either availability
        // or the error.
        if (isContainer()) {
            try {
                unlockPublic();
                listener.onElementAvailable(this);
            } catch (ElementException e) {
                listener.onError(e);
            }
        } else {
            // For a non-public folder its linked (parent) element is fetched; the relay unlocks this
            // folder with it and reports to the listener.
            getCryptoContext().fireEvent(null, getLinkKeyPair(), new ElementEventRelay(this, listener));
        }
    }

    /**
     * Unlock the payload state using the shared folder information.
     */
    void unlockFromShares(boolean hasPasswordHope) throws ElementUndecryptableException {
        // Without an initialized service locator there is no share registry to read, so the folder
        // stays locked.
        if (ServiceLocator.isInitialized()) {
            ShareRegistry registry = ServiceLocator.getInstance().getShareManager().getStateIndex(getSubscriber());
            AccessEntry state = registry.getShare(getKey());
            // The order is: a share entry applies itself to the folder first, then a stored share
            // key is applied as meta key. With neither, the exception reports password hope if the
            // caller had it or the folder has password keys.
            if (state == null) {
                SymmetricKey l = registry.getShareState(getKey());
                if (l == null) {
                    throw new ElementUndecryptableException(this, hasPasswordHope || getContentInfo().hasPasswordKeys());
                } else {
                    applyKey(l);
                }
            } else {
                state.applyTo(this);
            }
        } else {
            throw new ElementUndecryptableException(this);
        }
    }

    /*
     * Manage sharing
     */

    @Override
    public ElementLink getSharing() {
        try {
            // A public folder is unlocked on demand before createSharing runs. A private folder,
            // or any unlock failure, yields a plain link of subscriber and key.
            if (isPublic()) {
                if (!isReadableNow()) {
                    unlockPublic();
                }
                return createSharing();
            } else {
                return new ElementLink(getSubscriber(), getKey());
            }
        } catch (ElementException e) {
            return new ElementLink(getSubscriber(), getKey());
        }
    }

    @Override
    protected SymmetricKey getMetaState() {
        // activate runs before the power key is read. A missing power key is thrown as an
        // unchecked exception.
        activate();
        SymmetricKey powerKey = getContentInfo().getPowerKey();
        if (powerKey == null) {
            throw new ApplicationRuntimeException("No powerkey available for " + this + ", " + getElementType());
        }
        return powerKey;
    }

    @Override
    public void applyState(SymmetricKey l) throws ElementUndecryptableException {
        try {
            // Unlocks with l as the power key. An invalid key on an already readable folder is
            // tolerated; every InvalidKeyButAlreadyUnlockedException catch in this class follows
            // the same rule.
            getContentInfo().unlockWithPowerKey(this, l);
        } catch (InvalidKeyButAlreadyUnlockedException ignored) {
            assert isReadable();
        }
    }

    /**
     * Unlock with a password key.
     */
    public void applyPasswordKey(SymmetricKey l) throws ElementUndecryptableException {
        try {
            // Fails when the folder no longer has password keys, so an old password cannot be
            // applied.
            if (getContentInfo().hasPasswordKeys()) {
                getContentInfo().unlockWithPassword(this, l);
            } else {
                throw new ElementUndecryptableException("no password any more", this);
            }
        } catch (InvalidKeyButAlreadyUnlockedException ignored) {
            assert isReadable();
        }
    }

    public void unlockPublic() throws ElementUndecryptableException {
        // Needs the PublicFolderKeyLinks set by the first constructor. A folder without the public
        // flag throws instead of unlocking.
        PublicFolderKeyLinks _content = (PublicFolderKeyLinks) getContentInfo();
        if (_content.isPublic()) {
            try {
                _content.unlockAsPublic(this);
            } catch (InvalidKeyButAlreadyUnlockedException ignored) {
                assert isReadable();
            }
        } else {
            throw new ElementUndecryptableException("Folder is not public", this);
        }
    }

    @Override
    public void unlockIfNeeded(MetaElement parent) throws ElementUndecryptableException {
        // Precondition: the parent is readable and is a FolderElement2. If this folder is not
        // readable yet and the parent is readable now, the parent's power key is applied.
        // Otherwise, when this folder has no meta key, it is unlocked with the parent's meta key,
        // or left to the superclass when neither folder has one. When it already has a meta key,
        // it is expected to be readable.
        assert parent.isReadable();
        if (!isReadableNow()) {
            FolderElement2 _parent = (FolderElement2) parent;
            if (parent.isReadableNow()) {
                applyState(_parent.getContentInfo().getPowerKey());
            } else {
                if (getContentInfo().getMetaKey() == null) {
                    if (_parent.getContentInfo().getMetaKey() == null) {
                        assert this instanceof ElementAccessPolicy : "Could not unlock " + this + " with " + _parent;
                        super.unlockIfNeeded(parent);
                    } else {
                        try {
                            getContentInfo().unlockWithMetaKey(this, _parent.getContentInfo().getMetaKey());
                        } catch (InvalidKeyButAlreadyUnlockedException ignored) {
                            assert isReadable();
                        }
                    }
                } else {
                    assert isReadable();
                    try {
                        // getParentMetaKey declares KeyVersionException, which is rethrown
                        // unchecked.
                        assert getContentInfo().getParentMetaKey() != null;
                    } catch (KeyVersionException e) {
                        throw new ApplicationRuntimeException(e);
                    }
                }
            }
        }
    }

    public void unlockWithPrivateKey(PrivateKey privateKey) throws ElementUndecryptableException {
        try {
            // Unlocks the meta part of the key links with the given private key.
            getContentInfo().unlockWithMeta(this, privateKey);
        } catch (InvalidKeyButAlreadyUnlockedException ignored) {
            assert isReadable();
        }
    }

    public void applyKey(SymmetricKey key) throws ElementUndecryptableException {
        // Skipped when already readable; otherwise the key is used as meta key.
        if (!isReadable()) {
            try {
                getContentInfo().unlockWithMetaKey(this, key);
            } catch (InvalidKeyButAlreadyUnlockedException ignored) {
                assert isReadable();
            }
        }
    }


    @Override
    public boolean isReadableFor(ElementKey key) {
        FolderKeyLinks content = getContentInfo();
        // Type 0 is never expected here. The first group of five types is readable with this
        // folder's power key, or when the subscriber's registry marks the key as shared. Types 25
        // and 27 need the power key. Other types are left to the superclass.
        switch (key.getElementType()) {
            case 0:
                assert false;
                return false;
            case 15:
            case 16:
            case 17:
            case 18:
            case 26:
                return content.getPowerKey() != null || ServiceLocator.getInstance().getShareManager().getStateIndex(getSubscriber()).isShared(key);

            case 25:
            case 27:
                return content.getPowerKey() != null;
            default:
                return super.isReadableFor(key);
        }

    }

    @Override
    public byte getType2() {
        return 10;
    }

    @Override
    public KeyLinksNode newAccessView() {
        // Builds a new KeyLinksNode over this folder and its key links on every call.
        return new KeyLinksNode(this, getContentInfo());
    }

    public void propagateToChildren(ElementResolver resolver) throws KeyLinksException {
        // Only folder-type children from the access list are visited, and each is cast to
        // FolderElement2. Each child checks its links against this folder's key links and then
        // recurses.
        ArrayList<MetaElement> children = getAccessList().createKeys(resolver, this, getSubscriber(), ElementTypeGroups.FOLDER_TYPES);
        for (MetaElement child : children) {
            ((FolderElement2) child).propagateKeyLinks(resolver, getContentInfo());
        }
    }

    public void propagateKeyLinks(ElementResolver resolver, KeyLinks parentInfo) throws KeyLinksException {
        FolderKeyLinks content = getContentInfo();
        // This folder's links are verified against its own key and the parent's key links before
        // the walk descends, so a KeyLinksException stops the walk at the first failure.
        content.verifyLinks(getOwnKey(), parentInfo);

        ArrayList<MetaElement> children = getAccessList().createKeys(resolver, this, getSubscriber(), ElementTypeGroups.FOLDER_TYPES);
        for (MetaElement child : children) {
            ((FolderElement2) child).propagateKeyLinks(resolver, getContentInfo());
        }
    }

    public void checkReadableWithParent(ElementResolver resolver) throws KeyLinksException, ElementUndecryptableException, MultipleElementException, NullKeyElementException {
        // Finds the element for getKeyKey through the resolver and expects it to be readable. This
        // folder is then checked against that element's own key and key links.
        ContainerElement element = (ContainerElement) resolver.findElement(getKeyKey());
        assert element.isReadableNow();
        checkReadable(resolver, element.getOwnKey(), element.getContentInfo());
    }

    @Override
    public void checkReadable(ElementResolver resolver, SymmetricKey key, KeyLinks parentNode) throws KeyLinksException, MultipleElementException {
        assert isReadableNow();
        // Verifies against this folder's own key and the given parent key links. Each child of the
        // child types is then checked recursively with this folder's own key and key links.
        getContentInfo().verifyLinks(getOwnKey(), parentNode);

        ArrayList<MetaElement> children = getAccessList().createKeys(resolver, this, getSubscriber(), ElementTypeGroups.CHILD_TYPES);
        for (MetaElement child : children) {
            child.checkReadable(resolver, getOwnKey(), getContentInfo());
        }

        // A folder with the public flag must have its key held by its owner; this is checked only
        // after all children pass.
        if (isContainer() && !getOwner().hasKey(getKey())) {
            throw new KeyLinksException("Item " + this + " is public but it should not");
        }
    }

    /**
     * Invalidate this node, then verify its links and those of all children.
     */
    @Override
    public void verifyAccess(ElementResolver resolver, SymmetricKey key, KeyLinks parentNode) throws KeyLinksException, MultipleElementException {
        // Invalidates first, then asserts the folder is still readable. Children come from
        // createKeysDefault rather than createKeys, but are verified recursively as in
        // checkReadable.
        invalidate();

        assert isReadableNow();
        FolderKeyLinks content = getContentInfo();
        content.verifyLinks(getOwnKey(), parentNode);

        ArrayList<MetaElement> children = getAccessList().createKeysDefault(resolver, this, getSubscriber(), ElementTypeGroups.CHILD_TYPES);
        for (MetaElement child : children) {
            child.verifyAccess(resolver, getOwnKey(), getContentInfo());
        }

        if (isContainer() && !getOwner().hasKey(getKey())) {
            throw new KeyLinksException("Item " + this + " is public but it should not");
        }
    }


// Rekey

    /**
     * Collect the keys of this folder and its floating keys; immutable ones go to {@code discard}.
     * @return       always null.
     */
    @Override
    public ElementKey findKey(ElementResolver resolver, Set collector, Set discard) {
        // Only a folder readable by the resolver contributes, and its own key is collected first.
        // Of its keys, those outside type 15 are floating, and type 18 is also excluded while the
        // files key is not rotated. Floating immutable keys go to discard, and the rest, except
        // type 22, go to collector. For example, with a rotated files key, a mutable type-18 key
        // ends up in collector.
        if (isReadableBy(resolver)) {
            collector.add(getKey());
            ArrayList<ElementKey> recoverable = getAllKeys();
            ArrayList<ElementKey> nonFloating = getAccessList().getKeysOfTypes((byte) 15);
            if (!getContentInfo().isFilesKeyRotated()) {
                nonFloating.addAll(getAccessList().getKeysOfTypes((byte) 18));
            }

            for (ElementKey recoveredKey : recoverable) {
                if (!nonFloating.contains(recoveredKey)) {
                    if (recoveredKey.isImmutable()) {
                        discard.add(recoveredKey);
                    } else if (recoveredKey.getElementType() != 22) {
                        collector.add(recoveredKey);
                    }
                }
            }
        }

        return null;
    }

    @Override
    public SymmetricKey buildKey(TransactionCache cache) {
        // Order matters. Link keys rotate first, while the old files key is still at hand. Then
        // the own key is ratcheted and stored. Only after that are children rekeyed with the new
        // own key and the current files key.
        rotateLinkKeys(cache);

        FolderKeyLinks content = getContentInfo();
        SymmetricKey newOwnKey = content.ratchetKey(null, getOwnKey());
        setKey(newOwnKey);

        // Children of all child types are created through the cache with an IgnoreDeletedHandler;
        // the new own key is returned to the caller.
        ArrayList<MetaElement> children = getAccessList().createKeysWithHandler(cache, this, getSubscriber(), new IgnoreDeletedHandler(this), true, ElementTypeGroups.CHILD_TYPES);

        for (MetaElement child: children) {
            child.rekey(getOwnKey(), getContentInfo().getFilesKey());
        }

        return newOwnKey;
    }

    private void rotateLinkKeys(TransactionCache cache) {
        // Runs only when the files key is marked rotated. The old key is kept, the files key is
        // rotated, and each type-18 child is rekeyed with the new files key. The links store is
        // then re-encrypted from the old key to the new one, and deleted children are skipped.
        if (getContentInfo().isFilesKeyRotated()) {
            SymmetricKey oldKey = getContentInfo().getFilesKey();
            getContentInfo().rotateFilesKey();
            for (ElementKey key : getAccessList().getKeysOfTypes((byte) 18)) {
                try {
                    // findElement throws ElementDeletedException without declaring it.
                    if (false) {
                        throw (ElementDeletedException) null;
                    }
                    FileElement file = (FileElement) cache.findElement(new KeyKey(getSubscriber(), key));
                    file.rekey(getOwnKey(), getContentInfo().getFilesKey());
                } catch (ElementDeletedException ignored) {
                    // no problem
                }
            }

            if (links != null) {
                links.rekey(oldKey, getContentInfo().getFilesKey());
            }
        }
    }

    public final CreateFolderTransaction createFile(NodeName name, long matcher) throws InvalidFileNameException {
        // A duplicate child name is rejected before the transaction is created and enlisted;
        // matcher is passed through unchanged.
        if (hasChildNamed(name)) {
            throw new InvalidFileNameException(name.getName());
        }
        CreateFolderTransaction action = new CreateFolderTransaction(getSubscriber(), getKey(), name, matcher);
        action.enlist();
        return action;
    }

    @Override
    public FolderElement2 clone() {
        FolderElement2 clone = (FolderElement2) super.clone();
        // The clone gets the links store's own clone in place of the reference copied by
        // super.clone.
        if (links != null) {
            clone.links = links.clone();
        }
        return clone;
    }

    @Override
    public short getType() {
        return 2;
    }

    /**
     * Leaves links null until getSizeHint reads a links block from a buffer.
     */
    public FolderElement2() {
        // Do nothing
    }


    @Override
    public int getSizeHint(ByteBuffer buffer) {
        // After the superclass fields, one byte gives the block count. Each block has a serialized
        // length and an int id. The block with id 102977465 is decoded as the links store, and
        // others go to addBlock. readBlock then runs with the offset taken just before the block
        // body.
        int count = super.getSizeHint(buffer);
        byte flags = buffer.get();

        for (int i = 0; i < flags; i++) {
            int length = BufferCodec.readSerialized(buffer);
            int id = buffer.getInt();
            int offset = buffer.position();
            switch (id) {
                case 102977465:
                    links = ElementStore.fromBytes(buffer);
                    break;
                default:
                    addBlock(buffer, length, id, count);
            }
            readBlock(buffer, offset, length, id);
        }

        return count + 1;
    }


    @Override
    public int getExtraSize(ByteBuffer buf, ByteBuffer encs) {
        int count = super.getExtraSize(buf, encs);
        byte flags = 0;
        int blocks = 0;
        // Reserves a block-count byte in buf and a flag byte in encs. When a store exists, it
        // writes the store as a length-patched block tagged 102977465, then fills in the reserved
        // bytes. flags stays 0 here.
        int offset1 = reserveByte(buf);
        int offset2 = reserveFlagByte(encs);
        if (links != null) {
            blocks++;
            int position = reserveLengthField(buf, 102977465);
            links.toBytes(buf);
            patchLength(buf, position);
        }


        writeBlocks(buf, (byte) blocks, offset1, count);
        writeEncryptedBlocks(encs, flags, offset2, count);
        // Matches getSizeHint, which also returns the superclass count plus one.
        return count + 1;
    }
}
