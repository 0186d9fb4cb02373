/*
 * Abstract base for stored elements that sit under a parent container. It keeps each element's
 * access list, child keys, two flag bytes, timestamps, labels, description, modifier history and a
 * cached signed score, and reaches the parent through resolveParent or getParent to compute sizes,
 * paths, keys and unlocking. Creation runs on the transaction monitor thread and registers a
 * companion StatsElement whose key becomes metaKey, so later score lookups go through that key.
 * getExtraSize writes the fields as id-tagged, length-patched blocks split over two buffers, and
 * getSizeHint reads them back by the same ids, so both sides must change together.
 */
package app.element;

import static com.lanladex.common.tools.BitUtil.hasBits;
import static com.lanladex.common.tools.BitUtil.toggleBits;

import app.element3.ElementKeySet;
import action.ElementAction;
import app.cache3.TransactionCache;
import com.lanladex.api.ApiItem;
import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.LabelValue;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.KeyAccessor;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.services.score.SignedScore;
import com.lanladex.domain.meta.elements.structure.fields.ApiItemMap;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ContentsCheckNeededException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.storage.VersionedElement;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import cipher.SymmetricKey;
import keylinks.KeyLinks;
import media.extras.Extras;
import crypto2.PublicKey;
import listener.ElementListener;
import meta.element.MetaElement;
import transaction3.TransactionMonitor;
import fetch.ElementResolver;
import services.ServiceLocator;
import app.element2.ScoreEntry;
import app.element2.ScoreEntryList;
import app.element2.StatsElement;
import app.transaction3.TransactionElements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class Element extends MetaElement implements KeyAccessor {

    /**
     * Keys with access flags for this element; scheduleDelete and moveTo set and clear this
     * element's own key in the parent's list, and getAccessList asserts it is non-null.
     */
    private ElementKeySet accessList;

    /**
     * Name read from the buffer and handed out once by takePending, which clears it, so a second
     * call returns null and the next write skips the block.
     */
    private FileName pendingDomain;

    /**
     * The parent's ref.
     */
    private NodeName parentRef;

    /**
     * Null means the subscriber is the writer; getWriteKey falls back to getSubscriber in that
     * case.
     */
    private ElementKey writeKey;

    /**
     * Bit set for HIDDEN_FLAG, FLAG0, FLAG3, FLAG4, MODIFIED_FLAG and SYSTEM_FLAG; extraFlags
     * holds the other bits with partly equal values.
     */
    private byte flags;

    /**
     * Greater than zero means the element is scheduled for deletion (isDeleted, isLockTimeSet);
     * moveTo resets it to 0.
     */
    private long lockTime;

    /**
     * Bit set for FLAG1, FLAG5 and CHECK_NEEDED_FLAG, written to the first buffer, unlike flags.
     */
    protected byte extraFlags;

    private long createdTime;

    private long modifiedTime;

    // only set for elements created in a public container, otherwise 0
    private long size;

    private String description;

    /**
     * Sharing link set by setSharing; hasSharing counts it even when no access key of a sharing
     * type exists.
     */
    private ElementLink link;

    /**
     * Child keys with the most recently added first, because addChildKey prepends.
     */
    private ElementKey[] childKeys;

    /**
     * Cached score from the companion StatsElement; fetchReputation returns it while the score
     * cache still reports reputationVersion as current.
     */
    private SignedScore reputation;

    /**
     * Version of the cached reputation; updateScore only accepts a StatsElement with a strictly
     * higher version.
     */
    private int reputationVersion;

    /**
     * Key of the StatsElement created in initialize, combined with the subscriber by getKeyKey.
     */
    private ElementKey metaKey;

    private LabelValue[] labels;

    private Extras content;

    private KeyLinks contentInfo;

    /**
     * Modifier history; kept null instead of empty so getExtraSize writes no block for it.
     */
    private ScoreEntryList modifiers;

    /**
     * Structured fields; addField resets it to null once it holds no keys.
     */
    private ApiItemMap structuredFields;

    private KeyKey keyLink;

    /**
     * Asserts that the container accepts this element's type and that the caller is the
     * transaction monitor thread. The size is stored only under a public container; otherwise it
     * stays 0 and getSizeFor asks the parent instead. The flags start from hidden and copy FLAG3
     * and SYSTEM_FLAG from the container.
     */
    public Element(ElementKey key, ContainerElement container, TransactionElements elements, long size, boolean hidden) {
        super(container, SymmetricKey.newDefaultKey(), key);

        assert ArrayUtil.containsByte(container.getChildTypes(), getKey().getElementType());
        assert TransactionMonitor.isMonitorThread();

        if (container.isPublic())
            this.size = size;

        this.flags = hidden ? HIDDEN_FLAG : 0;

        if (container.isFlag3Set())
            flags |= FLAG3;

        if (container.isSystemFlag())
            flags |= SYSTEM_FLAG;

        initialize(elements, size);
    }

    /**
     * Builds an element from a parent link key instead of a container, so no size gating or flag
     * inheritance happens; flags start at 0 and the stats element is still created.
     */
    public Element(ElementKey key, ElementKey parentLink, TransactionElements elements, long size) {
        super(parentLink, SymmetricKey.newDefaultKey(), key);

        assert TransactionMonitor.isMonitorThread();        

        initialize(elements, size);
    }

    public void updateParentRef(NodeName newRef, ElementKey parentWriteKey, long modified) {
        // The parent's write key is kept only for subscribers in type group B; for all others
        // writeKey becomes null, so getWriteKey reports the subscriber.
        if (getSubscriber().isOfTypes(ElementTypeGroups.typeGroupB))
            this.writeKey = parentWriteKey;
        else
            this.writeKey = null;

        this.modifiedTime = modified;
        this.parentRef = newRef;
    }

    /**
     * Records who changed this element last and when, and its creation time.
     */
    public void setModified(NodeName modifier, long modified, long created) {
        this.parentRef = modifier;
        this.modifiedTime = modified;
        this.createdTime = created;
    }

    /**
     * Keeps an existing description and only takes the other's when none is set; the labels become
     * the union of both arrays.
     */
    public void mergeFrom(final Element other) {
        if (this.description == null)
            this.description = other.getDescription();
        this.labels = LabelValue.union(labels, other.labels);
    }

    public Collection collectOwnKeys(HashSet ownKeys) {
        // A link key of type 11 is added to the caller's set and null is returned; any other type
        // comes back as a one-element list, so callers must handle both result shapes.
        ElementKey linkKey = getLinkKey();
        if (linkKey.getElementType() == 11) {
            ownKeys.add(linkKey);
            return null;
        } else {
            final ArrayList k = new ArrayList(1);
            k.add(getLinkKey());
            return k;
        }
    }

    @Override
    public EWriteAccessScope getWriteAccessScope() {
        // Posting scopes are raised through elevateForModifier when the session user is this
        // element's writer, which means the explicit writeKey or, if that is null, the subscriber.
        EWriteAccessScope scope = getOwner().getWriteScope(this);
        
        if (scope == EWriteAccessScope.GROUP_POSTER | scope == EWriteAccessScope.GROUP_POSTER_INVITOR)
            if (ServiceLocator.getSession().getUserKey().equals(getWriteKey()))
                return scope.elevateForModifier();

        return scope;
    }

    public boolean isSystemFlag() {
        return hasBits(flags, SYSTEM_FLAG);
    }

    /**
     * Order is access-list keys, then the meta key, then child keys; for example 2 access keys and
     * 3 child keys give a list of 6 with the meta key at index 2.
     */
    public ArrayList getAllKeys() {
        ElementKey[] keys = getAccessList().getKeys();

        ArrayList list = new ArrayList(keys.length);

        for (ElementKey k : keys)
            list.add(k);

        list.add(getMetaKey());

        if (getChildKeys() != null)
            for (ElementKey k : getChildKeys())
                list.add(k);

        return list;
    }

    public ElementKey getWriteKey() {
        return writeKey == null ? getSubscriber() : writeKey;
    }

    /**
     * Appends the entry, creating the list on first use, then mirrors the list's state into FLAG3
     * of flags (last deletion) and FLAG5 of extraFlags (last set).
     */
    public void addModifier(ScoreEntry se) {

        if (modifiers == null)
            modifiers = new ScoreEntryList(se);

        else
            modifiers.add(se);

        setFlag(FLAG3, modifiers.isLastDeletedSet());

        setExtraFlag(FLAG5, modifiers.isLastSet());

        // An emptied list is dropped to null, which canPublish and getExtraSize treat as no
        // modifiers.
        if (modifiers.isEmpty())
            modifiers = null;
    }

    /**
     * Update the permissions to access this element
     *
     * @param key
     * @param add add or remove
     */
    protected void updateAccess(ElementKey key, boolean add) {
        getAccessList().setKeyFlag(key, add);
    }

    /**
     * Creates an empty access list and a companion StatsElement, takes its key as metaKey and its
     * score and version as the cached reputation. It then registers the stats element in the
     * transaction so it is stored together with this element.
     */
    private void initialize(TransactionElements elements, long now) {

        this.createdTime = now;

        this.accessList = new ElementKeySet();

        StatsElement statistics = new StatsElement(this);
        this.metaKey = statistics.getKey();
        loadScore(statistics);

        elements.addElement(statistics);
    }

    /**
     * Load the score info
     * 
     * @param se
     */
    public void loadScore(final StatsElement se) {
        // Overwrites unconditionally, unlike updateScore, which only takes newer versions.
        this.reputationVersion = se.getVersion2();
        this.reputation = se.getScore();
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean isFlag1Set() {
        return hasBits(extraFlags, FLAG1);
    }

    /**
     * Clearing uses XOR only when the bit is set, because XOR on a clear bit would set it.
     */
    public void setFlag1(boolean z) {
        if (z)
            extraFlags |= FLAG1;
        else if (hasBits(extraFlags, FLAG1))
            extraFlags ^= FLAG1;
    }

    public FileName getParentRef() {
        return parentRef;
    }

    /**
     * Only fills a size that is still 0; an already stored size is never overwritten.
     */
    public void initSize(long size) {
        if (this.size == 0l)
            this.size = size;
    }

    /**
     * A size of 0 means none is stored here, so the query recurses to the parent container until
     * some level answers.
     */
    public long getSizeFor(ElementResolver r) {
        if (size == 0)
            return resolveParent(r).getSizeFor(r);
        else
            return size;
    }

    public boolean isContainer() {
        return false;
    }

    @Override
    public MetaEvent getChangeEvent() {
        return new MetaEvent(this, null, EEventType.GENERAL);
    }

    protected void setContentInfo(KeyLinks contentInfo) {
        this.contentInfo = contentInfo;
    }

    public String getDescription() {
        return description;
    }

    public void setLabels(LabelValue[] labels) {
        // When labels are already held, equal incoming labels are swapped for the held instances;
        // this writes into the caller's array.
        if (this.labels != null) {
            // reuse the instances already held for equal labels
            for (int i = 0; i < labels.length; i++) {
                LabelValue comparing = findLabel(labels[i]);
                if (comparing != null) {
                    labels[i] = comparing;
                }
            }
            this.labels = labels;
        }

        this.labels = labels;
    }

    /**
     * Linear search returning the first held label equal to the argument, or null when none
     * matches or no labels are held.
     */
    private LabelValue findLabel(LabelValue label) {
        if (labels != null) {
            for (LabelValue l : labels) {
                if (label.equals(l)) {
                    return l;
                }
            }
            return null;
        }
        return null;
    }

    public LabelValue[] getLabels() {
        return labels;
    }

    public void setSharing(ElementLink link) {
        this.link = link;
    }

    protected void setContent(Extras content) {
        this.content = content;
    }

    public Extras getContent() {
        return content;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Update the description
     *
     * @param description
     */
    public void updateDescription(final String description) {
        assert Thread.currentThread().getName().equals("TP Monitor");

        this.description = description;
    }

    public ApiItemMap getStructuredFields() {
        return structuredFields;
    }

    /**
     * Add a structured field to this element.
     *
     * @param name
     * @param item
     */
    public void addField(final String name, final ApiItem item) {
        // The map is created lazily; if it holds no keys after setItem, it goes back to null so
        // getExtraSize skips its block.
        if (structuredFields == null)
            structuredFields = new ApiItemMap();

        structuredFields.setItem(name, item);
        if (structuredFields.getKeys().length == 0)
            structuredFields = null;
    }

    /**
     * The element's own key, which its key links link to the parent's keys.
     */
    public SymmetricKey getOwnKey() {
        return getSymmetricKey();
    }

    public KeyLinks getContentInfo() {
        return contentInfo;
    }

    /**
     * Unlock this element through its parent container.
     *
     * @param resolver
     */
    @Override
    public void unlockFrom(final ElementResolver resolver) throws ElementUndecryptableException {
        // The parent is loaded before unlocking because unlockWithElement reads the parent's
        // content info key links.
        ContainerElement parent = this.resolveParent(resolver);
        parent.loadWith(resolver);

        this.unlockWithElement(parent);

        assert this.isReadable();
    }

    @Override
    public void addListener(final ElementEventListener eventListener) {
        assert eventListener != null;
        // The listener is wrapped in a NotifyingListener bound to this element before being passed
        // to the crypto context with the group key pair.
        getCryptoContext().fireEvent(null, getGroupKeyPair(), new NotifyingListener(this, eventListener));
    }

    /**
     * Unlock this element with the key links of the given folder, which must be the linked element.
     *
     * @param element
     */
    @Override
    public void unlockWithElement(final MetaElement element) throws ElementUndecryptableException {
        // Only the element whose key equals the link key can unlock this one, and it must be a
        // FolderElement2 (a folder or the user element) or the cast throws.
        if (!element.getKey().equals(getLinkKey()))
            throw new ElementUndecryptableException(this);
        else {
            // An InvalidKeyButAlreadyUnlockedException is absorbed because the element is already
            // readable, which the assertion checks.
            try {
                FolderElement2 root = (FolderElement2) element;
                KeyLinks contentInfo = getContentInfo();
                assert contentInfo != null : this;

                contentInfo.unlock(this, root.getContentInfo());
            } catch (InvalidKeyButAlreadyUnlockedException ie) {
                assert this.isReadable();
            }
        }
    }

    public EWriteAccessScope writeAccessScope(ElementKey e) {
        return EWriteAccessScope.READER;
    }

    public PublicKey getSyncState() {
        return getContentInfo().getMeta().getPublicKey();
    }

    /**
     * @return the parent container of this element.
     */
    @Override
    public ContainerElement getParent() {
        return (ContainerElement) super.getParent();
    }

    /**
     * @param resolver resolver which will fetch the data
     * @return the parent container
     *
     */
    public ContainerElement resolveParent(ElementResolver resolver) {
        return (ContainerElement) super.fetchAndNotify(resolver);
    }

    /**
     * Fetch and get parent data
     *
     * @param force force reload
     */
    @Override
    public ContainerElement fetchElement(boolean force) {
        return (ContainerElement) super.fetchElement(force);
    }

    /**
     * Get the resolver for this element
     *
     * @return null if the key is not available
     */
    @Override
    protected ElementAction getResolver() {
        // Returns a visitor bound to the content info's symmetric key; a missing key or a
        // KeyVersionException yields null instead of an exception.
        try {
            final SymmetricKey key = getContentInfo().getSymmetricKey();
            return key == null ? null : new ElementVisitor(this, key);
        } catch (KeyVersionException kve) {
            return null;
        }
    }

    public abstract FileName getFileName();

    public FileName getName() {
        return getFileName();
    }

    public void setName(FileName name) {
        setFileName(name);
    }

    /** Whether the element was deleted, that is scheduled for removal (see scheduleDelete) */
    public boolean isDeleted() {
        return isLockTimeSet();
    }

    public abstract void setFileName(FileName name);

    public FileName takePending() {
        // The finally block clears the field after the value has been read, so exactly one caller
        // gets it.
        try {
            return pendingDomain;
        } finally {
            pendingDomain = null;
        }
    }

    /**
     * Return true if this needs a refresh.
     *
     * @throws ContentsCheckNeededException if a contents check is pending
     */
    public boolean needsRefresh() throws ContentsCheckNeededException {

        // A pending contents check takes precedence and is reported by exception rather than by
        // the return value.
        if (isCheckNeeded())
            throw new ContentsCheckNeededException();

        // For access lists holding type 41, a refresh also needs FLAG4 set; otherwise only a clear
        // FLAG1 counts. For example, with FLAG4 set and FLAG1 clear the result is true, and with
        // FLAG1 set it is always false.
        if (getAccessList().containsType((byte) 41)) {
            return hasBits(flags, FLAG4) && !isFlag1Set();
        } else
            return !isFlag1Set();
    }

    /**
     * Set or clear the check flag.
     *
     * @param z
     */
    public void setCheckNeeded(final boolean z) {
        extraFlags = toggleBits(extraFlags, CHECK_NEEDED_FLAG, z);
    }

    /**
     * Return true if this element is marked as needing to be checked.
     *
     * @return
     */
    public boolean isCheckNeeded() {
        return hasBits(extraFlags, CHECK_NEEDED_FLAG);
    }

    public void setFlag4(boolean z) {
        // Flips FLAG4 only when its current state differs from z. Setting it also clears FLAG1, so
        // needsRefresh turns true for type-41 access lists.
        if (((flags & FLAG4) == FLAG4) != z)
            flags ^= FLAG4;

        if (z)
            setFlag1(false);
    }

    public void copyFrom(Element other) {
        // Only the hidden, FLAG3 and modified bits are taken from the other element; every other
        // bit of this element's flags is cleared. For extraFlags only bits 0x20 and 0x01 are kept
        // from the other.
        this.flags = (byte) (other.flags & (HIDDEN_FLAG | FLAG3 | MODIFIED_FLAG));
        this.extraFlags = (byte) (other.extraFlags & (FLAG5 | FLAG0));
        // The modifier list is cloned so that the two elements never share one list.
        this.modifiers = other.modifiers == null ? null : other.modifiers.clone();
    }

    public void setFlag3(boolean z) throws TransactionExecutionException {
        updateFlags(z ? FLAG3 : 0);
    }

    public void updateFlags(byte newFlags) throws TransactionExecutionException {
        // Clears FLAG3 and MODIFIED_FLAG and then ORs in the new bits, keeping all other bits; for
        // example flags 0x0A with newFlags 0 become 0x02.
        flags = (byte) ((flags & ~(FLAG3 | MODIFIED_FLAG)) | newFlags);

        // When FLAG3 ends up clear while the last modifier entry records a deletion, a clearing
        // entry for the subscriber is appended. If that deletion entry is locked, an exception is
        // thrown instead.
        if (!isFlag3Set() && modifiers != null && modifiers.isLastDeletedSet()) {
            if (modifiers.findLastDeleted().isLocked())
                throw new TransactionExecutionException("Flag locked");

            modifiers.add(
                    new ScoreEntry(getSubscriber(), FLAG3, false, false));
        }
    }

    public boolean isLockTimeSet() {
        return lockTime > 0;
    }

    /**
     * Marks deletion by setting lockTime and flagging this key in the parent's access list; moveTo
     * undoes both.
     */
    public void scheduleDelete(ContainerElement parent, long time) {
        assert getKey().isDeletable();

        lockTime = time;
        parent.updateAccess(getKey(), true);
    }

    public void moveTo(ContainerElement parent, ArrayList list) {
        // The name is made unique against the list before this element's own entry is added, and
        // the entry is added so that later elements moved into the same list avoid this name.
        this.lockTime = 0;
        this.setFileName(getFileName().makeUnique(list));
        list.add(new KeyedRef(getFileName(), getKey()));
        parent.updateAccess(getKey(), false);
    }

    public void setFlag0() {
        this.flags |= FLAG0;
    }

    public boolean isFlag3Set() {
        return (flags & FLAG3) == FLAG3;
    }

    public boolean hasPendingKey(ElementResolver r) {
        try {
            // isPublic resolves parents, which may throw ElementException without declaring it.
            if (false) {
                throw (ElementException) null;
            }
            // A pending key exists when FLAG0 is set and the element is not public; public
            // elements never report one.
            return (flags & FLAG0) == FLAG0 && !isPublic();
        } catch (ElementException ee) {
            return false;
        }
    }

    /**
     * @return yes if this file is marked as hidden for this client.
     */
    public boolean isHidden() {
        return (flags & HIDDEN_FLAG) == HIDDEN_FLAG;
    }

    public byte getFlags() {
        return flags;
    }

    public byte getExtraFlags() {
        return extraFlags;
    }

    public void setFlag(byte hiddenFlag, boolean z) {
        flags = toggleBits(flags, hiddenFlag, z);
    }

    protected void setExtraFlag(byte hiddenFlag, boolean z) {
        extraFlags = toggleBits(extraFlags, hiddenFlag, z);
    }

    @Override
    public void rekey(SymmetricKey newKey, SymmetricKey oldKey) {
        throw new ApplicationRuntimeException();
    }

    /**
     * After building the key from the cache, FLAG0 is cleared so hasPendingKey turns false, as the
     * assertion checks.
     */
    public void applyPendingKey(TransactionCache cache) {
        if (hasPendingKey(cache)) {
            buildKey(cache);
            if ((flags & FLAG0) == FLAG0)
                flags ^= FLAG0;

            assert !hasPendingKey(cache);
        }
    }

    /**
     * @return the path of this element
     */
    public final FilePath getOwnDomain() {
        return unlockIfNeeded(getCryptoContext());
    }

    /**
     * @return the parent's path with the name of this element appended
     */
    public FilePath unlockIfNeeded(ElementResolver context) {
        // Recurses through resolveParent, each level appending its own file name to the parent's
        // path.
        return resolveParent(context).unlockIfNeeded(context).withAppendedName(getFileName());
    }

    public FilePath getDomainView() {
        // Same recursion as unlockIfNeeded, but it goes through fetchElement(false) and the
        // parent's getDomainView.
        return fetchElement(false).getDomainView().withAppendedName(getFileName());
    }

    public void loadAsync(final ElementListener l) {
        loadAsync(getCryptoContext(), new ResultCallbackListener(this, l), false);
    }

    /**
     * Leaves every field at its default; accessList stays null until a buffer supplies it, and
     * getAccessList asserts on that.
     */
    public Element() {
    }

    /**
     * Extract a symkey from this item.
     *
     * @param cache
     */
    protected abstract SymmetricKey buildKey(TransactionCache cache);

    /**
     * Create the key links
     *
     * @param parent
     */
    public void buildKey(FolderElement2 parent) {
        // Links this element's own symmetric key to the parent's files key in its content info;
        // contentInfo must already be set.
        getContentInfo().setLinkKeys(getSymmetricKey(), null, parent.getContentInfo().getFilesKey());
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getModifiedTime() {
        // Negative stored times are reported as 0.
        return Math.max(0, modifiedTime);
    }

    public ElementKey getKeyFor(ElementKey keyReader) {
        return getSubscriber();
    }

    public abstract byte getType2();

    public void addChildKey(ElementKey childKey) {
        // Prepends: adding C to [A, B] gives [C, A, B], copying the old keys one slot to the
        // right.
        if (childKeys == null)
            childKeys = new ElementKey[]{childKey};
        else {
            ElementKey[] newChilds = new ElementKey[childKeys.length + 1];
            System.arraycopy(childKeys, 0, newChilds, 1, childKeys.length);
            newChilds[0] = childKey;
            childKeys = newChilds;
        }
    }

    public void replaceChildKey(ElementKey old, ElementKey nw) {
        // Replaces only the first equal key; when none matches, the loop ends and the assertion
        // fails with assertions enabled. childKeys must be non-null.
        for (int i = 0; i < childKeys.length; i++)
            if (childKeys[i].equals(old)) {
                childKeys[i] = nw;
                return;
            }

        assert false;
    }

    /**
     * Remove an entry completely by key.
     *
     * @param key
     * @return the number of keys following the first removed one, or -1 if the key was not found.
     */
    public int removeChildKey(ElementKey key) {

        int deletedCount = -1;

        if (childKeys != null) {
            // For a single match, removing B from [A, B, C] leaves [A, C] and returns 2 - 1 = 1.
            // Removing the only key leaves an empty array rather than null, so a zero-count block
            // is still written.
            for (int i = 0; i < childKeys.length; i++)
                if (childKeys[i].equals(key)) {
                    ElementKey[] newChilds = new ElementKey[childKeys.length - 1];
                    System.arraycopy(childKeys, 0, newChilds, 0, i);
                    if (i < newChilds.length)
                        System.arraycopy(childKeys, i + 1, newChilds, i, newChilds.length - i);
                    childKeys = newChilds;
                    if (deletedCount == -1)
                        deletedCount = childKeys.length - i;
                }
        }

        return deletedCount;
    }

    public ElementKey[] getChildKeys() {
        return childKeys;
    }

    /**
     * True when the key is not among the child keys held yet, so the child is new here.
     */
    public boolean needsLoading(ElementKey key) {
        if (childKeys != null) {
            for (ElementKey k : childKeys)
                if (k.equals(key))
                    return false;
        }
        return true;
    }

    public ElementKey getMetaKey() {
        return metaKey;
    }

    public void updateScore(StatsElement statsElement) {
        // Only a strictly newer version replaces the cache; for example held version 3 with stats
        // version 5 is adopted, while 3 or lower is ignored.
        if (this.reputationVersion < statsElement.getVersion2()) {
            this.reputationVersion = statsElement.getVersion2();
            this.reputation = statsElement.getScore();
        }
    }

    public KeyKey getKeyKey() {
        return new KeyKey(getSubscriber(), metaKey);
    }

    public SignedScore fetchReputation() {
        assert reputation != null;

        try {
            if (false) {
                throw (ElementException) null;
            }
            KeyKey keyKey = getKeyKey();
            // The held score is returned while the score cache marks this version current;
            // otherwise the StatsElement is resolved and its score returned without updating the
            // cached fields. Resolution errors fall back to the held score.
            return ServiceLocator.get().getScoreCache().isCurrent(keyKey, reputationVersion) ? reputation
                    : ((StatsElement) getCryptoContext().resolveElement(this, keyKey)).getScore();
        } catch (ElementException pe) {
            return reputation;
        }
    }

    @Override
    public void onRefresh() {
        // Marks the held version current in the score cache so that fetchReputation uses it
        // without resolving the stats element.
        if (getMetaKey() != null) {
            ServiceLocator.get().getScoreCache().setCurrent(getKeyKey(), reputationVersion);
        }
    }

    public boolean hasSharing() {
        // True when any access key belongs to sharing type group H or a link has been set.
        return getAccessList().hasAnyType(true, ElementTypeGroups.typeGroupH) || link != null;
    }

    public boolean hasAccessType(final byte elementType) {
        return getAccessList() != null && getAccessList().containsType(elementType);
    }

    public ElementKeySet getAccessList() {
        assert accessList != null : getSubscriber() + ", " + getKey() + ", " + isReadable();
        return accessList;
    }

    @Override
    public String toString() {
        return super.toString() + ", name: " + getFileName();
    }

    @Override
    public VersionedElement clone() {
        // Content info, access list, child keys, reputation and modifiers are cloned so that
        // changing the copy leaves the original unchanged; the other fields keep what super.clone
        // gives.
        Element e = (Element) super.clone();
        e.contentInfo = contentInfo == null ? null : contentInfo.clone();
        e.accessList = accessList == null ? null : accessList.clone();
        e.childKeys = childKeys == null ? null : childKeys.clone();
        e.reputation = reputation == null ? null : reputation.clone();
        e.modifiers = modifiers == null ? null : modifiers.clone();
        return e;
    }

    @Override
    public final void collectKeysInto(Set resultKeys) {
        // The subscriber's key is always added; more keys follow only when the current user is the
        // subscriber.
        resultKeys.add(new KeyKey(getSubscriber()));

        // only add further keys if this element belongs to the current client
        if (getCurrentUser().getSubscriber().equals(getSubscriber())) {

            if (isPublic()) {
                resultKeys.add(KeyKey.WORLD);
            } else {
                // add the keys known for this element
                Collection collection = getOwnerCollection();
                if (collection != null) {
                    // The share manager's collection is locked while it is copied, so concurrent
                    // changes cannot occur during addAll.
                    synchronized (collection) {
                        resultKeys.addAll(collection);
                    }
                }

                // add access keys of this element and its parents
                collectKeysInto2(resultKeys);
            }

        }
    }

    public void collectKeysInto2(Set resultKeys) {
        // Adds this element's access keys and then continues through getParent, so each ancestor
        // adds its keys in turn.
        collectAccessKeys(resultKeys);

        // add keys of the parent
        getParent().collectKeysInto2(resultKeys);
    }

    public Collection getOwnerCollection() {
        return ServiceLocator.getShareManager().getSharedWith(this);
    }

    public void collectAccessKeys(final Set resultKeys) {
        KeyLinks contentInfo = getContentInfo();
        // The root index is consulted only when the content info has write keys; otherwise nothing
        // is added.
        if (contentInfo.hasWriteKeys()) {
            ServiceLocator.getShareManager().getRootIndex().forEachSharedKey(getKey(), new KeySetCollector(this, resultKeys));
        }
    }

    /**
     * Unlocks this element with the given key; containers unlock through their key links.
     */
    public void applyKey(SymmetricKey key) throws ElementUndecryptableException {
        tryUnlock(key);
    }

    public void applyState(SymmetricKey nsk) throws ElementUndecryptableException {
        applyKey(nsk);
    }

    public boolean canPublish(boolean setPublic) {
        // Publishing requires a non-ignored name, no scheduled deletion, setPublic true and a
        // modifier list whose last entry is not set.
        return getFileName().isNotIgnored() && !isLockTimeSet() && setPublic && !(modifiers != null && modifiers.isLastSet());
    }

    public boolean isPublicForAll() {
        return isPublic();
    }

    @Override
    public boolean isPublic() {
        return published || super.isPublic();
    }

    /**
     * Return a link to this element; for public elements the link carries the key.
     */
    public ElementLink getSharing() {
        try {
            if (false) {
                throw (ElementException) null;
            }
            // Public elements get a link that carries the meta state key; private ones, or any
            // ElementException, get a link with only subscriber and key.
            return isPublic() ? createSharing() : new ElementLink(getSubscriber(), getKey());
        } catch (ElementException ee) {
            return new ElementLink(getSubscriber(), getKey());
        }
    }

    /**
     * Return a new link to this element that carries the key.
     */
    public ElementLink createSharing() {
        return new ElementLink(getSubscriber(), getKey(), getMetaState());
    }

    protected SymmetricKey getMetaState() {
        return getSymmetricKey();
    }

    
    @Override
    public int getSizeHint(ByteBuffer buff) {
        // Reads a single count byte b and then b blocks. Each block gives its remaining length and
        // an int id, and the id picks the field to read. Ids that no case matches go to addBlock.
        // readBlock receives the block's start position and length after every block, known or
        // not. Fields without a block keep their current values.
        int flags = super.getSizeHint(buff);
        byte b = buff.get();
        // each field is stored as a block tagged with its id
        for (int i = 0; i < b; i++) {
            int remain = BufferCodec.readSerialized(buff);
            int id = buff.getInt();
            int pos = buff.position();
            switch (id) {
                case -190875433:
                    parentRef = NodeName.read(buff);
                    break;
                case -1351683903:
                    contentInfo = (KeyLinks) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buff);
                    break;
                case -1937212653:
                    reputationVersion = BufferCodec.readIntValue(buff);
                    break;
                case -1698396071:
                    link = ElementLink.read(buff);
                    break;
                case 1582704155:
                    metaKey = ElementKey.createFromData(buff);
                    break;
                case 1464125841:
                    size = BufferCodec.readLong(buff);
                    break;
                case 1014002320:
                    reputation = SignedScore.fromBuffer(buff);
                    break;
                case 1659526655:
                    accessList = ElementKeySet.fromBuffer(buff);
                    break;
                case 3373707:
                    pendingDomain = FileName.read(buff);
                    break;
                case -1289032093:
                    content = Extras.fromBuffer(buff);
                    break;
                case 97513095:
                    this.flags = BufferCodec.readByte(buff);
                    break;
                case -166032504:
                    modifiers = (ScoreEntryList) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buff);
                    break;
                case 1910583672:
                    keyLink = KeyKey.createFromData(buff);
                    break;
                case -1724546052:
                    description = BufferCodec.readUtf16String(buff);
                    break;
                case 110120761:
                    labels = new LabelValue[BufferCodec.readCompactInt(buff)];
                    for (int j = 0; j < labels.length; j++) {
                        labels[j] = LabelValue.read(buff);
                    }
                    break;
                case -243562161:
                    createdTime = BufferCodec.readLong(buff);
                    break;
                case -710299492:
                    lockTime = BufferCodec.readLong(buff);
                    break;
                case -450004177:
                    structuredFields = ApiItemMap.fromBuffer(buff);
                    break;
                case -1103403618:
                    extraFlags = BufferCodec.readByte(buff);
                    break;
                case 1620576106:
                    modifiedTime = BufferCodec.readLong(buff);
                    break;
                case -615513385:
                    writeKey = ElementKey.createFromData(buff);
                    break;
                case -602415628:
                    childKeys = new ElementKey[BufferCodec.readCompactInt(buff)];
                    for (int j = 0; j < childKeys.length; j++) {
                        ElementKey key = ElementKey.createFromData(buff);
                        childKeys[j] = key;
                    }
                    break;
                default:
                    addBlock(buff, remain, id, flags);
            }
            readBlock(buff, pos, remain, id);
        }

        // Returns the superclass result plus one.
        return flags + 1;
    }

    @Override
    public int getExtraSize(ByteBuffer a_buff, ByteBuffer encryptedBuff) {
        int size = super.getExtraSize(a_buff, encryptedBuff);
        // block counters of the two buffers
        byte encryptedBytes = 0;
        byte currentByte = 0;

        // One byte is reserved in each buffer and filled at the end with that buffer's block
        // count. A block's length field is reserved before its data is written and patched
        // afterwards.
        int a_sizeIndex = reserveByte(a_buff);
        int encryptedSizeIndex = reserveFlagByte(encryptedBuff);

        if (metaKey != null) {
            encryptedBytes++;
            int currentStartIndex = reserveLengthField(a_buff, 1582704155);
            metaKey.toBytes(a_buff);
            patchLength(a_buff, currentStartIndex);
        }
        if (reputation != null) {
            encryptedBytes++;
            int currentStartIndex = reserveLengthField(a_buff, 1014002320);
            reputation.toBytes(a_buff);
            patchLength(a_buff, currentStartIndex);
        }
        // reputationVersion and extraFlags always go to a_buff, so that buffer holds between 2 and
        // 7 blocks.
        encryptedBytes++;
        int currentStartIndex = reserveLengthField(a_buff, -1937212653);
        BufferCodec.putInt(reputationVersion, a_buff);
        patchLength(a_buff, currentStartIndex);
        if (accessList != null) {
            currentByte++;
            currentStartIndex = reserveLengthField(encryptedBuff, 1659526655);
            accessList.toBytes(encryptedBuff);
            patchLength(encryptedBuff, currentStartIndex);
        }
        if (childKeys != null) {
            encryptedBytes++;
            currentStartIndex = reserveLengthField(a_buff, -602415628);
            BufferCodec.putVarInt(childKeys.length, a_buff);
            for (ElementKey cKey : childKeys) {
                cKey.toBytes(a_buff);
            }
            patchLength(a_buff, currentStartIndex);
        }
        if (parentRef != null) {
            currentByte++;
            currentStartIndex = reserveLengthField(encryptedBuff, -190875433);
            parentRef.toBytes(encryptedBuff);
            patchLength(encryptedBuff, currentStartIndex);
        }
        if (contentInfo != null) {
            encryptedBytes++;
            currentStartIndex = reserveLengthField(a_buff, -1351683903);
            contentInfo.toBytes(a_buff);
            patchLength(a_buff, currentStartIndex);
        }
        // lockTime, size, flags, modifiedTime and createdTime are always written to encryptedBuff,
        // so it holds between 5 and 15 blocks, which fits the count byte getSizeHint reads.
        currentByte++;
        currentStartIndex = reserveLengthField(encryptedBuff, -710299492);
        BufferCodec.putLong(lockTime, encryptedBuff);
        patchLength(encryptedBuff, currentStartIndex);
        if (description != null) {
            currentByte++;
            currentStartIndex = reserveLengthField(encryptedBuff, -1724546052);
            BufferCodec.writeUtf16String(description, encryptedBuff);
            patchLength(encryptedBuff, currentStartIndex);
        }
        if (content != null) {
            currentByte++;
            currentStartIndex = reserveLengthField(encryptedBuff, -1289032093);
            content.toBytes(encryptedBuff);
            patchLength(encryptedBuff, currentStartIndex);
        }
        currentByte++;
        currentStartIndex = reserveLengthField(encryptedBuff, 1464125841);
        BufferCodec.putLong(this.size, encryptedBuff);
        patchLength(encryptedBuff, currentStartIndex);
        if (modifiers != null) {
            encryptedBytes++;
            currentStartIndex = reserveLengthField(a_buff, -166032504);
            modifiers.toBytes(a_buff);
            patchLength(a_buff, currentStartIndex);
        }
        currentByte++;
        currentStartIndex = reserveLengthField(encryptedBuff, 97513095);
        BufferCodec.putByte(flags, encryptedBuff);
        patchLength(encryptedBuff, currentStartIndex);
        if (keyLink != null) {
            currentByte++;
            currentStartIndex = reserveLengthField(encryptedBuff, 1910583672);
            keyLink.toBytes(encryptedBuff);
            patchLength(encryptedBuff, currentStartIndex);
        }
        if (structuredFields != null) {
            currentByte++;
            currentStartIndex = reserveLengthField(encryptedBuff, -450004177);
            structuredFields.toBytes(encryptedBuff);
            patchLength(encryptedBuff, currentStartIndex);
        }
        currentByte++;
        currentStartIndex = reserveLengthField(encryptedBuff, 1620576106);
        BufferCodec.putLong(modifiedTime, encryptedBuff);
        patchLength(encryptedBuff, currentStartIndex);
        if (writeKey != null) {
            currentByte++;
            currentStartIndex = reserveLengthField(encryptedBuff, -615513385);
            writeKey.toBytes(encryptedBuff);
            patchLength(encryptedBuff, currentStartIndex);
        }
        if (pendingDomain != null) {
            currentByte++;
            currentStartIndex = reserveLengthField(encryptedBuff, 3373707);
            pendingDomain.toBytes(encryptedBuff);
            patchLength(encryptedBuff, currentStartIndex);
        }
        encryptedBytes++;
        currentStartIndex = reserveLengthField(a_buff, -1103403618);
        BufferCodec.putByte(extraFlags, a_buff);
        patchLength(a_buff, currentStartIndex);
        if (labels != null) {
            currentByte++;
            currentStartIndex = reserveLengthField(encryptedBuff, 110120761);
            BufferCodec.putVarInt(labels.length, encryptedBuff);
            for (LabelValue lv : labels) {
                lv.toBytes(encryptedBuff);
            }
            patchLength(encryptedBuff, currentStartIndex);
        }
        if (link != null) {
            currentByte++;
            currentStartIndex = reserveLengthField(encryptedBuff, -1698396071);
            link.toBytes(encryptedBuff);
            patchLength(encryptedBuff, currentStartIndex);
        }
        currentByte++;
        currentStartIndex = reserveLengthField(encryptedBuff, -243562161);
        BufferCodec.putLong(createdTime, encryptedBuff);
        patchLength(encryptedBuff, currentStartIndex);
        // The counts are written only after all blocks, since a block's presence depends on null
        // checks made above.
        writeBlocks(a_buff, encryptedBytes, a_sizeIndex, size);
        writeEncryptedBlocks(encryptedBuff, currentByte, encryptedSizeIndex, size);
        return size + 1;
    }

    /**
     * HIDDEN_FLAG, FLAG0, FLAG3, FLAG4, MODIFIED_FLAG and SYSTEM_FLAG are tested on flags, while
     * FLAG1, FLAG5 and CHECK_NEEDED_FLAG are tested on extraFlags. Equal values such as 0x01 and
     * 0x02 do not collide because they live in separate bytes.
     */
    public static final byte HIDDEN_FLAG = 0x02;
    public static final byte FLAG3 = 0x08;
    public static final byte MODIFIED_FLAG = 0x10;
    public static final byte CHECK_NEEDED_FLAG = 0x02;
    public static final byte FLAG0 = 0x01;
    public static final byte FLAG1 = 0x01;
    public static final byte FLAG4 = 0x04;
    /*
     * PS: flag5 is used for extraflags only
     */
    public static final byte FLAG5 = 0x20;
    /**
     * Set by setPublished; isPublic is true when this is set or the superclass reports public.
     */
    protected boolean published;
    public static final byte SYSTEM_FLAG = (byte) 0x80;
}
