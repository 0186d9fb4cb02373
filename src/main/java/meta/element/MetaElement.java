package meta.element;

import action.ElementAction;
import action.FetchResultHolder;

import app.access2.GroupElement;
import app.cache3.TransactionCache;
import app.element.ElementAccessPolicy;
import app.element.FolderElement2;
import app.element.UserElement;
import app.element3.KeyBytes;
import app.protocol.SignedMessage;

import cipher.SymmetricKey;

import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.compiler.serialization.UnlockFailedException;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.MultipleElementException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.VersionedElement;

import keylinks.KeyLinks;

import fetch.ElementResolver;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Set;

import services.ServiceLocator;

/**
 * An element in the element tree.
 */
public abstract class MetaElement extends VersionedElement implements ElementAction {
    private ElementKey groupKey;
    private ElementKey linkKey;
    private KeyBytes accessInfo;

    // Cache for the parent
    MetaElement cachedParent;

    /**
     * Create an element belonging to the given group.
     *
     * @param linkGroupKey    The group the element belongs to
     * @param accessKey       The key to encrypt the data with
     * @param elementKey      The ElementKey identifying this element
     */
    protected MetaElement(
            ElementKey linkGroupKey, SymmetricKey accessKey, ElementKey elementKey) {
        super(accessKey, elementKey);
        this.groupKey = linkGroupKey;
        assert linkGroupKey.isGroupType() || linkGroupKey.getElementType() == 11;
    }

    /**
     * Create an element of the given type linked to the parent.
     *
     * @param parent        The parent element
     * @param type          The element type
     */
    protected MetaElement(MetaElement parent, byte type) {
        this(parent, keyFromByte(type));
    }

    protected MetaElement(MetaElement parent, ElementKey elementKey) {
        // A child made this way uses its parent's key, which checkReadable later requires.
        this(parent, parent.getSymmetricKey(), elementKey);
    }

    /**
     * Create an element linked to the given parent.
     *
     * @param parent The parent folder or group element
     * @param accessKey The key to encrypt the data with
     * @param elementKey The ElementKey identifying this element
     */
    protected MetaElement(
            MetaElement parent, SymmetricKey accessKey, ElementKey elementKey) {
        super(accessKey, elementKey);
        linkTo(parent);
    }

    public KeyKey getGroupKeyPair() {
        assert groupKey != null : linkKey + ", " + getKey();
        // groupKey is null after the no-argument constructor until it is read from a buffer.
        return new KeyKey(groupKey, getKey());
    }

    public KeyKey getLinkKeyPair() {
        ElementKey linkElementKey = getLinkKey();
        if (linkElementKey == null) {
            return null;
        } else {
            return new KeyKey(getLinkGroupKey(), linkElementKey);
        }
    }

    public MetaElement getLatestVersion() {
        return (MetaElement) super.getLatest();
    }

    public final byte getElementType() {
        return getKey().getElementType();
    }

    public MetaElement getParent() {
        ElementResolver cryptoContext = getCryptoContext();
        return fetchAndNotify(cryptoContext);
    }

    public MetaElement fetchAndNotify(ElementResolver fetcher) {
        if (cachedParent == null) {
            cachedParent = fetcher.findElement(getLinkKeyPair());
        }
        // The parent is looked up once and then cached. The readable version is returned on every
        // call.
        return (MetaElement) cachedParent.getReadableVersion();
    }

    protected ElementKey[] getAncestorKeys(int skip) {
        MetaElement parent = getParent();
        ElementKey[] out = parent.getAncestorKeys(skip + 1);
        // Each level's parent returns the whole path array. This element writes its own key at
        // length - skip, so the starting element lands last and each ancestor one slot before it.
        out[out.length - skip] = getKey();
        return out;
    }

    public ElementKey[] getKeyPath(ElementResolver fetcher) {
        return collectKeyPath(fetcher, 1);
    }

    protected ElementKey[] collectKeyPath(ElementResolver fetcher, int skip) {
        MetaElement parent = fetcher.findElement(getLinkKeyPair());
        ElementKey[] out = parent.collectKeyPath(fetcher, skip + 1);
        out[out.length - skip] = getKey();
        return out;
    }

    public MetaElement fetchElement(boolean withGroupElement) {
        FetchResultHolder fetchResultHolder = new FetchResultHolder(withGroupElement);
        loadAsync(getCryptoContext(), fetchResultHolder, withGroupElement);
        return fetchResultHolder.getElement();
    }

    public final void loadAsync(ElementResolver fetcher, ElementEventListener listener, boolean withGroupElement) {
        // This branch answers with the cached parent's latest version, while fetchAndNotify
        // answers with its readable version.
        if ((cachedParent != null) && !withGroupElement) {
            listener.onElementAvailable(cachedParent.getLatestVersion());
        } else {
            // don't use the cached parent if all elements are needed
            fetcher.fireEvent(getResolver(), getLinkKeyPair(), new ParentLinkListener(this, listener, withGroupElement));
        }
    }

    protected ElementAction getResolver() {
        return null;
    }

    /**
     * Get an event which will be fired if the value of the element is changed.
     *
     * @return A change event or null if this type of element doesn't support an event.
     */
    public MetaEvent getChangeEvent() {
        return null;
    }

    public void checkReadable(
            ElementResolver resolver, SymmetricKey linkKey, KeyLinks keyLinks) throws KeyLinksException, MultipleElementException {
        // Resolver and keyLinks are unused here and are only available to overrides.
        if (!isReadableNow()) {
            throw new KeyLinksException("Element " + this + " is not readable");
        }
        SymmetricKey cryptoKey = getSymmetricKey();
        if (!linkKey.equals(cryptoKey)) {
            throw new KeyLinksException("Element " + this + " has not the same cryptokey as its parent");
        }
    }

    public void verifyAccess(ElementResolver fetcher,
            SymmetricKey parentAccessKey, KeyLinks keyLinks)
            throws KeyLinksException, MultipleElementException {
        checkReadable(fetcher, parentAccessKey, keyLinks);
    }

    public boolean openContent(ElementResolver fetcher) {
        return false;
    }

    public void onUpdate(TransactionCache dState) {
    }

    /**
     * Try to find a key to read another element.
     *
     * @param keyToRead The keys which should be read.
     * @param keyToLink Keys to hop to.
     * @return The key found, or null if the attempt failed.
     */
    public ElementKey findKey(
            ElementResolver elementFetcher, Set keyToRead,
            Set keyToLink) {
        return null;
    }

    /**
     * Change the cryptoKey the element is encrypted with.
     *
     * @param oldKey The old cryptoKey.
     * @param newKey The new cryptoKey.
     */
    public void rekey(SymmetricKey oldKey, SymmetricKey newKey) {
        assert isReadableNow();
        setKey(oldKey);
    }

    public void onRefresh() {
    }

    /**
     * A normal element checks the public status of the parent.
     *
     * @return true if the element is unencrypted by design
     */
    public boolean isPublic() {
        // Resolved up the parent chain. Every step may fetch and cache a parent.
        return getParent().isPublic();
    }

    public void collectKeysInto(Set out) {
        getParent().collectKeysInto(out);
    }

    public ElementAccessPolicy getOwner() {
        return (ElementAccessPolicy) getCryptoContext().findElement(new KeyKey(getSubscriber()));
    }

    /**
     * Asynchronously, if needed.
     * @return The owner element.
     */
    public ElementAccessPolicy findOwner() {
        // Unlike getOwner, this goes through resolveElement rather than findElement.
        return (ElementAccessPolicy) getCryptoContext().resolveElement((ElementAction) null, new KeyKey(getSubscriber()));
    }

    public app.element.GroupElement getCurrentUser() {
        try {
            if (ServiceLocator.isInitialized()) {
                // The logged-in user's group element, as the session holds it: no server request.
                return ServiceLocator.getSessionContext();
            }
            // Rethrown unchanged below, although it is not declared.
            throw new NotLoggedInException();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public app.element.GroupElement getWriteScope(ElementResolver fetcher) {
        return (app.element.GroupElement) fetcher.findElement(getCurrentUser().getGroupKeyPair());
    }

    public EWriteAccessScope getWriteAccessScope() {
        return getOwner().getWriteScope(this);
    }

    /**
     * Exposes access key from an access element.
     */
    public SignedMessage getKeyFromOwner()
            throws ElementUndecryptableException, NoClearanceAnchorElementException,
            NullKeyElementException {
        return getOwner().openContent(this);
    }

    /**
     * @return A list containing the subscriber key of this element
     */
    public ArrayList getGroupKeyList() {
        ArrayList r = new ArrayList();
        r.add(getSubscriber());
        return r;
    }

    public boolean isReadableFor(ElementKey requestingKey) {
        return isReadable();
    }

    public boolean isReadableNow() {
        return isReadable();
    }

    public void ensureReadable() throws ElementUndecryptableException {
        unlockFrom(getCryptoContext());
    }

    /**
     * Update the key of the element so that it will be readable using the given fetcher.
     *
     * @param fetcher The fetcher which provides the elements, which are needed to unlock this
     *                child element.
     * @throws ElementUndecryptableException Thrown if it was able to fetch the parent element but not able to get the key it's encrypted with.
     */
    public void unlockFrom(ElementResolver fetcher) throws ElementUndecryptableException {
        if (!isReadable()) {
            MetaElement parent = fetchAndNotify(fetcher);
            // Fetching here also fills cachedParent.
            unlockWithElement(parent);
        }
    }

    public void addListener(ElementEventListener listener) {
        assert listener != null;
        ElementResolver cryptoContext = getCryptoContext();
        // The listener is told at most once, and only after this element has been unlocked with
        // the fetched parent.
        cryptoContext.fireEvent(null, getLinkKeyPair(), new ElementLoadListener(this, listener));
    }

    public void unlockWithElement(MetaElement link) throws ElementUndecryptableException {
        // The given element must be this element's parent, its key equal to the link key.
        assert link.getKey().equals(getLinkKey()) : getLinkKey() + ", " + getKey() + ", " + link.getKey();
        tryUnlock(link.getSymmetricKey());
    }

    /**
     * As an action, this element makes the elements linked below it readable.
     */
    @Override
    public void apply(MetaElement element) throws ElementUndecryptableException {
        verifyLinkedElement(element);
    }

    /**
     * Makes this element readable, then tells the listener that it is available or why not.
     */
    public void notifyWhenAvailable(ElementEventListener listener) {
        try {
            if (!isReadable()) {
                ensureReadable();
            }
            listener.onElementAvailable(this);
        } catch (ElementException e) {
            listener.onError(e);
        }
    }

    /**
     * Whether this element can be read with what the resolver holds.
     */
    public boolean isReadableBy(ElementResolver resolver) {
        return isReadableNow();
    }

    /**
     * Checks this element's invariants at the start or end of a transaction; an element kind
     * with invariants overrides it and throws on a violation.
     */
    public void checkInvariants(TransactionCache cache, boolean atStart) throws Exception {
    }

    public void unlockIfNeeded(MetaElement parent) throws ElementUndecryptableException {
        if (!isReadable()) {
            tryUnlock(parent.getSymmetricKey());
        }
    }

    /**
     * Ensures that the given element is readable, unlocking it through this
     * element if needed.
     */
    public void verifyLinkedElement(MetaElement element)
            throws ElementUndecryptableException {
        // && binds before ||. Unlocking runs when this is readable but the element is not readable
        // now, or when the element is not readable at all. User and group elements cannot be
        // unlocked through a link, so they throw instead.
        if (isReadableNow() && !element.isReadableNow() || !element.isReadable()) {
            if (element instanceof UserElement) {
                throw new ElementUndecryptableException(element);
            } else if (element instanceof GroupElement) {
                throw new ElementUndecryptableException(element);
            }
            // unlock
            element.unlockWithElement(this);
        }
        assert element.isReadable();
    }

    /**
     * Unlock the element with the given key, declaring the exceptions unlock3 passes on.
     */
    public void unlock(SymmetricKey key) throws UnlockFailedException, InvalidKeyButAlreadyUnlockedException {
        unlock3(key);
    }

    /**
     * Try to unlock the element from a given key. If an error occurs, an
     * ElementUndecryptable exception is thrown to prevent the caller from doing
     * further attempts.
     */
    public void unlock2(SymmetricKey key) throws ElementUndecryptableException {
        // Unlike tryUnlock, an element that is already unlocked is reported as undecryptable.
        try {
            // Unlocking may throw these without declaring them.
            if (false) {
                throw (UnlockFailedException) null;
            }
            if (false) {
                throw (InvalidKeyButAlreadyUnlockedException) null;
            }
            unlock3(key);
        } catch (UnlockFailedException e) {
            throw new ElementUndecryptableException(this, e);
        } catch (InvalidKeyButAlreadyUnlockedException e) {
            throw new ElementUndecryptableException(this, e);
        }
    }

    /**
     * Try to unlock the element from a given key unless it is already unlocked. If an error
     * occurs, an ElementUndecryptable exception is thrown to prevent the caller from doing
     * further attempts.
     */
    public void tryUnlock(SymmetricKey key) throws ElementUndecryptableException {
        try {
            // Unlocking may throw these without declaring them.
            if (false) {
                throw (UnlockFailedException) null;
            }
            if (false) {
                throw (InvalidKeyButAlreadyUnlockedException) null;
            }
            unlock3(key);
        } catch (UnlockFailedException e) {
            throw new ElementUndecryptableException(this, e);
        } catch (InvalidKeyButAlreadyUnlockedException e) {
            // An element that is already unlocked counts as success.
            assert isReadable();
        }
    }

    /**
     * Key of the group element this element belongs to.
     */
    public ElementKey getSubscriber() {
        return groupKey;
    }

    public ElementKey getLinkKey() {
        // An element may never link to itself.
        assert !getKey().equals(linkKey);
        return linkKey;
    }

    public ElementKey getLinkGroupKey() {
        return getSubscriber();
    }

    public FolderElement2 getAnchor() {
        return getParent().getAnchor();
    }

    public FolderElement2 getAnchorOrThrow() throws NoClearanceAnchorElementException {
        return getParent().getAnchorOrThrow();
    }

    public void setLinkKey(ElementKey key) {
        // A new link invalidates the cached parent.
        cachedParent = null;
        linkKey = key;
    }

    /**
     * Direct the element to a new parent element
     *
     * @param newParent The new parent
     */
    public void linkTo(MetaElement newParent) {
        assert newParent.isReadable();
        groupKey = newParent.getSubscriber();
        setLinkKey(newParent.getKey());
        // setLinkKey clears the cache, so the parent must be cached after it.
        cachedParent = newParent;
    }

    /**
     * Compares elements by their key pair of group and element key.
     *
     * @param obj The element to compare
     * @return true if the superclass considers them equal and both have the same key pair
     */
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // Both elements need a group key, or getGroupKeyPair's assertion fails.
        return (obj instanceof MetaElement)
                && ((MetaElement) obj).getGroupKeyPair()
                   .equals(getGroupKeyPair());
    }

    public MetaElement() {
        super();
    }

    @Override
    public int getSizeHint(ByteBuffer in) {
        // Layout: a count byte, then per block a serialized size, an int type and the payload.
        // Known types fill fields; any other type goes to addBlock. The count is a signed byte, so
        // a count above 127 reads as negative and no block is read.
        int relSize = super.getSizeHint(in);
        int elementProtocolVersion = relSize;

        // Accounts for the count byte.
        relSize++;
        byte numBlocks = in.get();
        for (int i = 0; i < numBlocks; i++) {
            int blockSize = BufferCodec.readSerialized(in);
            int blockType = in.getInt();
            int pos = in.position();
            switch (blockType) {
                case LINK_KEY_BLOCK:
                    linkKey = ElementKey.createFromData(in);
                    break;
                case SUBSCRIPTION_BLOCK:
                    groupKey = ElementKey.createFromData(in);
                    break;
                case -1132128498: // accessInfo
                    accessInfo = KeyBytes.fromBuffer(in);
                    break;
                default:
                    addBlock(in, blockSize, blockType, elementProtocolVersion);
            }
            readBlock(in, pos, blockSize, blockType);
        }
        return relSize;
    }

    @Override
    public int getExtraSize(ByteBuffer out, ByteBuffer flags) {
        // The count byte is reserved first and patched by writeBlocks. Each block's length field
        // is reserved before its payload and patched after it. The order of blocks is free, since
        // reading dispatches by type.
        int size = super.getExtraSize(out, flags);
        byte numBlocks = 0;
        int blocksSavePos = reserveByte(out);
        int flagsPos = reserveFlagByte(flags);
        int pos;
        if (accessInfo != null) {
            numBlocks++;
            pos = reserveLengthField(out, -1132128498);
            accessInfo.toBytes(out);
            patchLength(out, pos);
        }
        if (groupKey != null) {
            numBlocks++;
            pos = reserveLengthField(out, SUBSCRIPTION_BLOCK);
            groupKey.toBytes(out);
            patchLength(out, pos);
        }
        if (linkKey != null) {
            numBlocks++;
            pos = reserveLengthField(out, LINK_KEY_BLOCK);
            linkKey.toBytes(out);
            patchLength(out, pos);
        }

        writeBlocks(out, numBlocks, blocksSavePos, size);
        writeFlags(flags, (byte) 0, flagsPos, size);
        // The extra byte is the block count, matching relSize++ when reading.
        return size + 1;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final int LINK_KEY_BLOCK = 2070308181;
    public static final int SUBSCRIPTION_BLOCK = 1663128236;
}
