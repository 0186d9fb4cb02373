/*
 * Holds the membership and key state of an encrypted group element and lets the session unlock it,
 * rekey it, remove members and serialize it. An unlock either follows an invitation found on the
 * user element (unlockWithElement, setSuccessor, finishCommit) or, for a public group, the open
 * membership plus sharedKey (unlockAsPublic); a successful unlock sets `current`, the member entry
 * whose keys the later operations use. Memberships are key envelopes stored under integer numbers;
 * a member key maps to its number through the plain memberIndex or by decrypting membershipSlots
 * with the group's symmetric key. getExtraSize writes the fields as tagged, length-patched blocks
 * and getSizeHint reads them back by tag.
 */
package app.access2;

import app.element4.ElementMap;
import cipher.SymmetricKey;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.UserAlreadyMemberException;
import crypto2.PrivateKey;
import crypto2.PublicKey;
import fetch.ElementResolver;
import app.logging.ErrorReporter;
import app.transaction2.RefreshGroupTransaction;
import keys.EncryptedElementKey;
import keys.KeyEntry;
import keys.KeyEnvelope;
import meta.element.MetaElement;
import services.ServiceLocator;
import app.element.UserElement;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Extends MetaElement but refuses the inherited deriveKey, so the group key changes only through
 * rekeyAll, which removeKeys calls.
 */
public class Group2 extends MetaElement {

    /**
     * Evicted from the element server once the group unlocks; serialized into the metaReminder
     * buffer rather than source.
     */
    private ElementMap root = null;

    /**
     * When true, addPending accepts keys and a failed invitation unlock in setSuccessor falls back
     * to unlockAsPublic instead of rethrowing.
     */
    private boolean open;

    /**
     * unlockAsPublic passes this key to the open membership's decryptPrimary to recover the public
     * member entry's key.
     */
    private SymmetricKey sharedKey;
    /**
     * Its presence alone makes isPublic true, and getMembership returns it for any pending key.
     */
    private KeyEnvelope openMembership;
    /**
     * May be null after reading; isPending and listAllKeys check for null before using it.
     */
    private ArrayList pendingKeys;

    /**
     * Maps an Integer membership number to a KeyEnvelope that names the member it grants and wraps
     * that member's key.
     */
    private HashMap memberships;
    /**
     * Plain lookup from member key to membership number, consulted before the encrypted slots are
     * scanned; may be null.
     */
    private HashMap memberIndex;

    /**
     * Member keys encrypted with this group's symmetric key, each carrying its membership number;
     * rekeyAll re-encrypts them whenever that key changes.
     */
    private EncryptedElementKey[] membershipSlots;

    /**
     * The code expects the owner, janitor and open-membership keys to resolve to entries here.
     */
    private HashMap members;

    /**
     * Written and read as its own block; no other method here reads or changes it.
     */
    private int revision;
    /**
     * When rekeyMember renews this member, its new key becomes the invite key of every member and
     * of current.
     */
    private ElementKey janitorKey;
    private ElementKey ownerKey;
    /**
     * replaceMember appends the replaced key when the owner takes over a membership and removes it
     * when the owner's membership is handed to another key.
     */
    private ElementKey[] additionalKeys;

    /**
     * Null until an unlock succeeds and again after clearCurrent; clone copies it separately from
     * the members map.
     */
    private Group current;

    public Group2() {
    }

    /**
     * The owner-only getters and replaceMember assert this, so they are checked only when
     * assertions are enabled.
     */
    public boolean isOwnerCurrent() {
        return (current != null) && current.getKey().equals(this.ownerKey);
    }

    @Override
    public ArrayList getGroupKeyList() {
        return null;
    }

    /**
     * Used with getCurrentSharedKey whenever a membership envelope is opened or rewritten on the
     * owner side.
     */
    public PrivateKey getCurrentWriteKey() {
        assert (isOwnerCurrent());
        return current.getPublicKey();
    }

    /**
     * Returns the current entry's creator key as the shared key for envelope operations.
     */
    public SymmetricKey getCurrentSharedKey() {
        assert (isOwnerCurrent());
        return current.getCreatorKey();
    }

    /**
     * Reads the owner entry from members, so ownerKey must be present there.
     */
    public PublicKey getOwnerReadKey() {
        return ((Group) members.get(ownerKey)).getKeyRecord();
    }

    /**
     * Collects keys from the plain index first, then decrypts each slot with the group's symmetric
     * key; memberships must be non-null since its size sets the capacity.
     */
    public Collection listMemberKeys() {
        ArrayList keys = new ArrayList(memberships.size());
        if (memberIndex != null) keys.addAll(memberIndex.keySet());
        if (membershipSlots == null) return keys;
        for (EncryptedElementKey ek : membershipSlots) {
            keys.add(ek.getElementKey(getSymmetricKey()));
        }
        return keys;
    }

    /**
     * The list from listMemberKeys is built fresh on each call, so appending pending keys does not
     * change the group's state.
     */
    public Collection listAllKeys() {
        if (pendingKeys == null) return listMemberKeys();
        Collection keys = listMemberKeys();
        keys.addAll(pendingKeys);
        return keys;
    }

    /**
     * Null when ownerKey has no entry in members.
     */
    public Group getOwnerEntry() {
        return (Group) members.get(ownerKey);
    }

    /**
     * Unlocks lazily through the session context's element the first time no entry is current.
     */
    public Group getCurrentEntry() throws ElementUndecryptableException {
        if (current == null) {
            unlockWithElement(ServiceLocator.getSessionContext());
            assert (current != null) : getSubscriber();
        }
        return current;
    }

    @Override
    protected void deriveKey() {
        throw new NotPossibleException();
    }

    /**
     * Derives a new group key and moves dependent material onto it: slots are re-encrypted from
     * the old to the new key, each member entry is unlocked through current if needed and rekeyed
     * with the new key and s, and current is rekeyed last. current must be set, since both the
     * unlock and the final rekey go through it.
     */
    protected void rekeyAll(SymmetricKey s) {
        // Captured before deriving, because the slots can only be re-encrypted from the key they
        // were written with.
        SymmetricKey old = getSymmetricKey();
        super.deriveKey();
        if (membershipSlots != null) {
            for (int i = 0; i < membershipSlots.length; i++) {
                membershipSlots[i] = membershipSlots[i].reencrypt(old, getSymmetricKey());
            }
        }
        for (Group g : (Collection<Group>) members.values()) {
            if (!g.isReadable()) {
                try {
                    g.tryUnlock(this.current.getKeyFor(g.getKey()));
                } catch (ElementUndecryptableException e) {
                    throw new ApplicationRuntimeException(e);
                }
            }
            g.rekey(getSymmetricKey(), s);
        }
        current.rekey(getSymmetricKey(), s);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Resolves the envelope for the invitation and, unless it names the member already current,
     * decrypts that member's key from the invitation payload, unlocks the member entry, then
     * unlocks this group with the member's read key. Admin members also trigger repairJanitor. Any
     * undecryptable failure is rethrown for a closed group and falls back to the public path for
     * an open one.
     */
    public void setSuccessor(KeyEntry kp) throws ElementUndecryptableException {
        try {
            KeyEnvelope kv = finishCommit(kp);
            if ((current == null) || !kv.getElementKey().equals(this.current.getKey())) {
                try {
                    SymmetricKey k = kv.decryptPrimary(kp.getPayload());
                    Group g = (Group) members.get(kv.getElementKey());
                    try {
                        g.tryUnlock(k);
                    } catch (ElementUndecryptableException e) {
                        throw new ElementUndecryptableException(this, e);
                    }
                    // Order matters: the group's key is reached through the member entry, so the
                    // member must be unlocked first.
                    tryUnlock(g.getReadKey());
                    if (g.isAdmin()) {
                        repairJanitor(g);
                    }
                    assert isReadable();
                    // Assigned only after both unlocks succeed, so a failure leaves the previous
                    // entry in place.
                    current = g;
                } catch (KeyVersionException e) {
                    throw new ElementUndecryptableException(this, e);
                }
            }
        } catch (ElementUndecryptableException e) {
            if (!isOpen()) throw e;
            unlockAsPublic();
        }
        assert (isReadable());
    }

    public ElementKey getGroupKey() {
        return getSubscriber();
    }

    /**
     * Returns -1 when neither the index nor the slots know the key; the slot scan decrypts each
     * slot with the group's symmetric key.
     */
    private int getMembershipNumber(ElementKey key) {
        if (memberIndex != null) {
            Integer number = (Integer) memberIndex.get(key);
            if (number != null) return number;
        }
        //fallback if index is not filled:
        if (this.membershipSlots != null) {
            for (EncryptedElementKey ek : membershipSlots) {
                if (ek.getElementKey(getSymmetricKey()).equals(key)) return ek.getNumber();
            }
            return -1;
        } else return -1;
    }

    /**
     * Like getMembershipNumber but removing: an index hit removes only the index entry, while a
     * slot hit removes that one slot by copying into a shorter array. One call removes one record,
     * so removeKeys calls it repeatedly.
     */
    private int removeMembershipNumber(ElementKey key) {
        if (memberIndex != null) {
            Integer number = (Integer) memberIndex.remove(key);
            if (number != null) return number;
        }
        //fallback if index is not filled:
        if (this.membershipSlots != null) {
            for (int i = 0; i < membershipSlots.length; i++) {
                EncryptedElementKey ek = membershipSlots[i];
                if (ek.getElementKey(getSymmetricKey()).equals(key)) {
                    membershipSlots = ArrayUtil.removeAt(membershipSlots, i, new EncryptedElementKey[membershipSlots.length - 1]);
                    return ek.getNumber();
                }
            }
            return -1;
        } else return -1;
    }

    /**
     * Removes each key from pending, slots and memberships, rekeys every member whose envelope was
     * dropped, then, unless the group is public, rekeys everything with reenc or, when reenc is
     * null, with the owner entry's owner key.
     */
    public void removeKeys(ElementKey[] key, SymmetricKey reenc) throws KeyVersionException {
        // A sorted set, so a member is rekeyed once even when several of its memberships were
        // removed.
        TreeSet needUpdate = new TreeSet();
        for (ElementKey k : key) {
            if (pendingKeys != null) pendingKeys.remove(k);
            int mn = removeMembershipNumber(k);
            // A key can be listed under several numbers; if it holds 3 and 7, the body runs for
            // each, and the loop ends when the lookup returns -1.
            while (mn >= 0) {
                //remove EncryptedElementKey[]
                if (membershipSlots != null) {
                    for (int i = 0; i < membershipSlots.length; i++) {
                        membershipSlots[i].getElementKey(getSymmetricKey());
                        // Every slot carrying the number is removed; i-- rechecks the element that
                        // shifted into position i.
                        if (membershipSlots[i].getNumber() == mn) {
                            membershipSlots = ArrayUtil.removeAt(membershipSlots, i, new EncryptedElementKey[membershipSlots.length - 1]);
                            i--;
                        }
                    }
                }
                // The envelope's own member key is queued, so the member that held this membership
                // gets a fresh key.
                KeyEnvelope kv = (KeyEnvelope) memberships.remove(mn);
                if (kv != null)
                    needUpdate.add(kv.getElementKey());
                mn = removeMembershipNumber(k);
            }
        }
        for (Iterator i = needUpdate.iterator(); i.hasNext();) {
            rekeyMember((ElementKey) i.next());
        }
        // Public groups skip the final group rekey.
        if (!isPublic()) {
            if (reenc == null) {
                reenc = getOwnerEntry().getOwnerKey();
            }
            assert reenc != null;
            rekeyAll(reenc);
        }
    }

    /**
     * Duplicates are rejected before the open check, so even a closed group reports an existing
     * pending key as already a member.
     */
    public void addPending(ElementKey entry) throws UserAlreadyMemberException {
        if (pendingKeys.contains(entry)) {
            throw new UserAlreadyMemberException();
        }
        if (isOpen()) {
            pendingKeys.add(entry);
        } else {
            throw new ApplicationRuntimeException("Not open");
        }
    }

    /**
     * Returns whether the key was pending.
     */
    public boolean removePending(ElementKey entry) {
        return pendingKeys.remove(entry);
    }

    public boolean isPending(ElementKey entry) {
        if ((pendingKeys != null) && pendingKeys.contains(entry)) {
            return true;
        } else {
            return false;
        }
    }

    public Group getMember(ElementKey key) {
        return (Group) members.get(key);
    }

    @Override
    public boolean isPublic() {
        return (openMembership != null);
    }

    /**
     * Picks the envelope for an unlock: the membership numbered by the entry's version, or the
     * open membership when there is no entry or its version is -1. A missing numbered or open
     * membership throws instead of returning null.
     */
    private KeyEnvelope finishCommit(KeyEntry kp) throws ElementUndecryptableException {
        KeyEnvelope kv;

        if ((kp != null) && (kp.getVersion() != -1)) {
            kv = (KeyEnvelope) memberships.get(kp.getVersion());
            if (kv == null) {
                throw new ElementUndecryptableException(this);
            }
        } else {
            if (openMembership == null) {
                throw new ElementUndecryptableException("Open Membership does not exist for group " + getGroupKey(), this);
            }
            kv = openMembership;
        }

        return kv;
    }

    @Override
    public void collectKeysInto(Set keys) {
        GroupElement ge = (GroupElement) getOwner();
        ge.collectKeysInto(keys);
    }

    @Override
    public void decryptWith(ElementResolver resolver, boolean readOnly) throws KeyLinksException, KeyVersionException, ElementUndecryptableException {
        assert (isReadable());
        // A pending invitation on the current user re-unlocks the group through it before
        // validation.
        if (getCurrentUser().findInvitation(getSubscriber()) != null) {
            unlockWithElement(getCurrentUser());
        }

        if (membershipSlots != null) for (EncryptedElementKey element : membershipSlots) {
            element.decrypt(getSymmetricKey());
            ElementKey ek = element.getElementKey(getSymmetricKey());
            if (!ek.isOfType((byte) 11) || !memberships.containsKey(new Integer(element.getNumber()))) {
                throw new KeyLinksException("Invalid membership found: " + ek + ", " + element.getNumber());
            }
        }

        if (isOwnerCurrent()) {
            this.current.refreshKeys(members.values());
            // current and the entry stored under its key in members are refreshed separately.
            Group e = ((Group) members.get(this.current.getKey()));
            e.refreshKeys(members.values());

            for (Iterator i = memberships.values().iterator(); i.hasNext();) {
                KeyEnvelope kv = (KeyEnvelope) i.next();
                SymmetricKey oldKey = kv.lookupKey(getCurrentSharedKey(), getCurrentWriteKey());
                SymmetricKey k = kv.decryptPrimary(oldKey);
                Group g = ((Group) members.get(kv.getElementKey()));
                g.tryUnlock(k);
                // Every membership must lead to a member whose read key is this group's key.
                if (!g.getReadKey().equals(getSymmetricKey())) {
                    throw new KeyLinksException(g + " had wrong janitor key");
                }
                if (g.getInviteKey() != null) {
                    ((Group) members.get(this.janitorKey)).tryUnlock(g.getInviteKey());
                }
            }
        } else {
            // A non-owner reaches the janitor only through its own invite key.
            if (current.getInviteKey() != null) {
                ((Group) members.get(this.janitorKey)).tryUnlock(current.getInviteKey());
                for (Iterator i = memberships.values().iterator(); i.hasNext();) {
                    KeyEnvelope kv = (KeyEnvelope) i.next();
                    if (kv.getElementKey().equals(this.janitorKey)) {
                        kv.checkLazyKey(getOwnerReadKey(), current.getInviteKey());
                    }
                }
            }
        }
    }

    /**
     * Pending keys share the open membership; other keys resolve through their membership number,
     * and an unknown key yields null.
     */
    public KeyEnvelope getMembership(ElementKey key) {
        if (isPending(key)) {
            return openMembership;
        } else {
            int i = getMembershipNumber(key);
            return (i == -1) ? null : (KeyEnvelope) memberships.get(new Integer(i));
        }
    }

    @Override
    public void unlockWithElement(MetaElement user) throws ElementUndecryptableException {
        app.element.GroupElement ue = (app.element.GroupElement) user;
        KeyEntry kp = ue.findInvitation(getGroupKey());
        if (kp == null) {
            unlockAsPublic();
        } else {
            setSuccessor(kp);
        }
    }

    /**
     * Hands the current entry to the other element so it unlocks with it; current must already be
     * set.
     */
    public void unlockWith(MetaElement metaElement) throws ElementUndecryptableException {
        GroupElement ge = (GroupElement) metaElement;
        ge.unlockWith(this.current);
    }

    @Override
    public void onUnlocked() {
        if (ServiceLocator.isInitialized()) {
            ElementMap emx = getRoot();
            if (null != emx) {
                ServiceLocator.getElementServer().evict(emx);
            }
        }
    }

    @Override
    public void unlockIfNeeded(MetaElement metaElement) throws ElementUndecryptableException {
        throw new ElementUndecryptableException("Dont unlock with previous, our role might have changed", this);
    }

    /**
     * Only a group with an open membership opens this way: the open membership names the public
     * member entry, its key is decrypted with sharedKey, and that entry's read key unlocks the
     * group. current is assigned before the unlocks, so a failed unlock leaves it on the public
     * entry.
     */
    public void unlockAsPublic() throws ElementUndecryptableException {
        try {
            if (!isPublic()) {
                throw new ElementUndecryptableException("This is a private group. Only members can see its contents.", this);
            }
            this.current = (Group) members.get(openMembership.getElementKey());
            this.current.tryUnlock(openMembership.decryptPrimary(this.sharedKey));
            tryUnlock(this.current.getReadKey());
        } catch (KeyVersionException e) {
            throw new ElementUndecryptableException(this, e);
        }
    }

    public void clearCurrent() {
        this.current = null;
    }

    public HashMap getMembers() {
        return members;
    }

    public ElementMap getRoot() {
        return root;
    }

    public void setJanitorKey(ElementKey janitorKey) {
        this.janitorKey = janitorKey;
    }

    public ElementKey getJanitorKey() {
        return janitorKey;
    }

    /**
     * Renews one member's key: unlocks the member through current, derives a new key, stores it in
     * current and in the stored copy of the current entry, and rewrites every envelope naming that
     * member. The open-membership member, the owner and the current member are left unchanged.
     */
    private void rekeyMember(ElementKey elementKey) throws KeyVersionException {
        // && binds before ||, so the open-membership test applies only when one exists; the owner
        // and current tests always run.
        if (openMembership != null && openMembership.getElementKey().equals(elementKey) ||
                elementKey.equals(ownerKey) ||
                current.getKey().equals(elementKey)) return;
        try {
            Group g = (Group) members.get(elementKey);
            g.tryUnlock(this.current.getKeyFor(elementKey));
            g.deriveKey();
            this.current.putKey(elementKey, g.getSymmetricKey());
            Group e = (Group) members.get(this.current.getKey());
            e.putKey(elementKey, g.getSymmetricKey());
            for (Iterator i = memberships.values().iterator(); i.hasNext();) {
                KeyEnvelope kv = (KeyEnvelope) i.next();
                if (kv.getElementKey().equals(elementKey)) {
                    kv.setElementKey(getCurrentWriteKey(), getCurrentSharedKey(), elementKey, g.getSymmetricKey());
                }
            }
            if (elementKey.equals(janitorKey)) {
                for (Iterator i = this.members.values().iterator(); i.hasNext();) {
                    Group g2 = (Group) i.next();
                    g2.setInviteKey(g.getSymmetricKey());
                }
                current.setInviteKey(g.getSymmetricKey());
            }
        } catch (ElementUndecryptableException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    /**
     * Moves the membership held by e to key: the member the envelope names (el) is rekeyed first,
     * then the envelope is rewritten to grant key with the key current holds for it. Does nothing
     * when e has no membership.
     */
    public void replaceMember(ElementKey e, ElementKey key) throws KeyVersionException {
        assert (isOwnerCurrent());
        assert (!isPending(e));
        int membershipNumber = getMembershipNumber(e);
        if (membershipNumber >= 0) {
            SymmetricKey k = this.current.getKeyFor(key);
            KeyEnvelope kv = (KeyEnvelope) memberships.get(new Integer(membershipNumber));
            ElementKey el = kv.getElementKey();
            assert (!el.equals(key));
            rekeyMember(el);

            kv.setElementKey(getCurrentWriteKey(), getCurrentSharedKey(), key, k);

            if (ownerKey.equals(key)) {
                // With two additional keys, appendIfAbsent receives a length-3 array to fill;
                // additionalKeys must be non-null here.
                additionalKeys = ArrayUtil.appendIfAbsent(additionalKeys, e, new ElementKey[additionalKeys.length + 1]);
            } else if (ownerKey.equals(el)) {
                additionalKeys = ArrayUtil.removeElement(additionalKeys, e, new ElementKey[additionalKeys.length - 1]);
            }
        }
    }

    @Override
    public ElementKey getLinkKey() {
        try {
            return ServiceLocator.getRootKey();
        } catch (NotLoggedInException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    @Override
    public ElementKey getLinkGroupKey() {
        return ServiceLocator.getSession().getUserKey();
    }

    @Override
    public MetaEvent getChangeEvent() {
        return new MetaEvent(this, null, EEventType.GENERAL);
    }

    /**
     * Applies a new name and write scope to one member and returns whether anything changed and
     * needs saving. When that member is current, the stored entry is unlocked with current's key
     * and replaces current, so later changes act on the object held in members.
     */
    public boolean updateMember(ElementKey memberRootKey, String newName, EWriteAccessScope newAccess) {
        Group member = (Group) members.get(memberRootKey);
        if (current.getKey().equals(memberRootKey)) {
            try {
                member.tryUnlock(current.getSymmetricKey());
                current = member;
            } catch (ElementUndecryptableException e) {
                throw new ApplicationRuntimeException(e);
            }
        }
        boolean needsSave = false;

        String trimmed = newName.trim();
        // "  Sales " trims to "Sales" and renames only if the name differs; an all-space name
        // trims to empty and keeps the old name.
        if (trimmed.length() > 0 && !member.getName().equals(trimmed)) {
            member.rename(trimmed);
            needsSave = true;
        }

        // The new scope is set with the janitor key that current holds.
        if (member.getWriteScope() != newAccess) {
            member.setWriteScope(newAccess, current.getKeyFor(this.janitorKey));
            needsSave = true;
        }
        return needsSave;
    }

    public void resetOwnerKey() {
        checkOwner(getOwnerEntry().getOwnerKey());
    }

    private void checkOwner(SymmetricKey key) {
        assert (isOwnerCurrent());
    }

    /**
     * The parameter shadows the current field; setSuccessor passes the member it is about to make
     * current.
     */
    private void repairJanitor(Group current) throws ElementUndecryptableException {
        try {
            current.refreshKeys(members.values());
            try {
                // the calls below throw NotLoggedInException without declaring it
                if (false) {
                    throw (NotLoggedInException) null;
                }
                // repair only when some member does not use this group's key
                for (Iterator i = members.values().iterator(); i.hasNext();) {
                    Group g = (Group) i.next();
                    if (!g.getReadKey().equals(getSymmetricKey())) {
                        ErrorReporter.reportMessage("Reparing Janitor of group " + getGroupKey());
                        // Returning right after enlisting queues at most one transaction per call.
                        new RefreshGroupTransaction(this).enlist();
                        return;
                    }
                }
            } catch (NotLoggedInException e) {
                // not logged in: skip the repair
            }
        } catch (ElementUndecryptableException e) {
            throw new ElementUndecryptableException(this, e);
        }
    }

    @Override
    public Group2 clone() {
        Group2 ge = (Group2) super.clone();
        ge.openMembership = openMembership == null ? null : openMembership.clone();
        ge.pendingKeys = pendingKeys == null ? null : (ArrayList) pendingKeys.clone();
        if (memberships != null) {
            ge.memberships = new HashMap(memberships.size());
            for (Iterator i = memberships.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                ge.memberships.put(e.getKey(), ((KeyEnvelope) e.getValue()).clone());
            }
        }
        if (memberIndex != null) {
            ge.memberIndex = (HashMap) memberIndex.clone();
        }
        if (membershipSlots != null) ge.membershipSlots = membershipSlots.clone();
        if (members != null) {
            ge.members = new HashMap(members.size());
            for (Iterator i = members.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                ge.members.put(e.getKey(), ((Group) e.getValue()).clone());
            }
        }
        ge.current = (current == null) ? null : current.clone();
        return ge;
    }

    /**
     * Tags naming each serialized block; getSizeHint dispatches on them, so a tag must stay fixed
     * for data already written.
     */
    private static final int BLOCK_MEMBERS = -1058799521;
    private static final int BLOCK_ROOT = 474901410;
    private static final int BLOCK_OPEN = 3417674;
    private static final int BLOCK_OPEN_MEMBERSHIP = 1925690816;
    private static final int BLOCK_PENDING_KEYS = 752055151;
    private static final int BLOCK_SHARED_KEY = 377002111;
    private static final int BLOCK_MEMBERSHIPS = 1402172253;
    private static final int BLOCK_MEMBERSHIP_SLOTS = 763256393;
    private static final int BLOCK_REVISION = 1037009174;
    private static final int BLOCK_JANITOR = -437009833;
    private static final int BLOCK_OWNER = 21805157;
    private static final int BLOCK_ADDITIONAL_KEYS = 1255708486;
    private static final int BLOCK_MEMBERSHIP_IDX = 717357833;

    @Override
    public int getSizeHint(ByteBuffer source) {
        int len = super.getSizeHint(source);
        // The count is one signed byte, so at most 127 blocks are read.
        int blockCount = source.get();
        for (int i = 0; i < blockCount; i++) {
            int size = BufferCodec.readSerialized(source);
            int coded = source.getInt();
            // Taken after the tag, so it marks where the payload starts.
            int pos = source.position();
            switch (coded) {
                case BLOCK_MEMBERS:
                    int count = BufferCodec.readCompactInt(source);
                    members = new HashMap();
                    for (int j = 0; j < count; j++) {
                        ElementKey store = ElementKey.createFromData(source);
                        Group member = (Group) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(source);
                        members.put(store, member);
                    }

                    break;
                case BLOCK_ROOT:
                    root = (ElementMap) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(source);
                    break;
                case BLOCK_OPEN:
                    this.open = BufferCodec.readBoolean(source);
                    break;
                case BLOCK_SHARED_KEY:
                    this.sharedKey = SymmetricKey.readKey(source);
                    break;
                case BLOCK_OPEN_MEMBERSHIP:
                    this.openMembership = KeyEnvelope.read(source);
                    break;
                case BLOCK_PENDING_KEYS:
                    // count is reused from the members case; a switch shares one scope and each
                    // case assigns it before use.
                    count = BufferCodec.readCompactInt(source);
                    pendingKeys = new ArrayList();
                    for (int j = 0; j < count; j++) {
                        ElementKey store = ElementKey.createFromData(source);
                        pendingKeys.add(store);
                    }
                    break;
                case BLOCK_MEMBERSHIP_SLOTS:
                    count = BufferCodec.readCompactInt(source);
                    membershipSlots = new EncryptedElementKey[count];
                    for (int j = 0; j < count; j++) {
                        EncryptedElementKey slot = EncryptedElementKey.parse(source);
                        membershipSlots[j] = slot;
                    }
                    break;
                case BLOCK_MEMBERSHIPS:
                    count = BufferCodec.readCompactInt(source);
                    memberships = new HashMap();
                    for (int j = 0; j < count; j++) {
                        // Membership numbers are read as full ints, matching putInt in
                        // getExtraSize, while counts use a compact encoding.
                        Integer store = BufferCodec.readInt(source);
                        KeyEnvelope membership = KeyEnvelope.read(source);
                        memberships.put(store, membership);
                    }
                    break;
                case BLOCK_REVISION:
                    this.revision = BufferCodec.readIntValue(source);
                    break;
                case BLOCK_JANITOR:
                    this.janitorKey = ElementKey.createFromData(source);
                    break;
                case BLOCK_OWNER:
                    this.ownerKey = ElementKey.createFromData(source);
                    break;
                case BLOCK_ADDITIONAL_KEYS:
                    count = BufferCodec.readCompactInt(source);
                    additionalKeys = new ElementKey[count];
                    for (int j = 0; j < count; j++) {
                        ElementKey store = ElementKey.createFromData(source);
                        additionalKeys[j] = store;
                    }
                    break;
                case BLOCK_MEMBERSHIP_IDX:
                    count = BufferCodec.readCompactInt(source);
                    memberIndex = new HashMap();
                    for (int j = 0; j < count; j++) {
                        ElementKey store = ElementKey.createFromData(source);
                        Integer number = BufferCodec.readInt(source);
                        memberIndex.put(store, number);
                    }
                    break;
                default:
                    addBlock(source, size, coded, len);
            }
            readBlock(source, pos, size, coded);
        }
        return len + 1;
    }

    @Override
    public int getExtraSize(ByteBuffer source, ByteBuffer metaReminder) {
        int len = super.getExtraSize(source, metaReminder);
        byte mask_source = 0;
        byte mask_metaReminder = 0;
        // These reserved positions are passed with the counts to writeBlocks and
        // writeEncryptedBlocks.
        int metaMask = reserveByte(source);
        int metaBlockMask = reserveFlagByte(metaReminder);
        if (members != null) {
            mask_source++;
            int sizePos = reserveLengthField(source, BLOCK_MEMBERS);
            int count = members.size();
            BufferCodec.putVarInt(count, source);
            for (Iterator i = members.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                ElementKey elementKey = (ElementKey) entry.getKey();
                Group group = (Group) entry.getValue();
                elementKey.toBytes(source);
                group.toBytes(source);
                // Counting down lets the assert confirm the map size stayed the same during the
                // loop.
                count--;
            }
            assert (count == 0);
            patchLength(source, sizePos);
        }
        if (additionalKeys != null) {
            mask_source++;
            int sizePos = reserveLengthField(source, BLOCK_ADDITIONAL_KEYS);
            BufferCodec.putVarInt(additionalKeys.length, source);
            for (ElementKey k : additionalKeys) {
                k.toBytes(source);
            }
            patchLength(source, sizePos);
        }
        if (ownerKey != null) {
            mask_source++;
            int sizePos = reserveLengthField(source, BLOCK_OWNER);
            ownerKey.toBytes(source);
            patchLength(source, sizePos);
        }
        if (janitorKey != null) {
            mask_source++;
            int sizePos = reserveLengthField(source, BLOCK_JANITOR);
            janitorKey.toBytes(source);
            patchLength(source, sizePos);
        }
        if (root != null) {
            // root goes to metaReminder, which is finished through writeEncryptedBlocks rather
            // than writeBlocks.
            mask_metaReminder++;
            int sizePos = reserveLengthField(metaReminder, BLOCK_ROOT);
            root.toBytes(metaReminder);
            patchLength(metaReminder, sizePos);
        }
        if (memberships != null) {
            mask_source++;
            int sizePos = reserveLengthField(source, BLOCK_MEMBERSHIPS);
            int keyBlock = memberships.size();
            BufferCodec.putVarInt(keyBlock, source);
            for (Iterator i = memberships.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                Integer storeKey = (Integer) entry.getKey();
                KeyEnvelope membership = (KeyEnvelope) entry.getValue();
                BufferCodec.putInt(storeKey, source);
                membership.toBytes(source);
                keyBlock--;
            }
            assert (keyBlock == 0);
            patchLength(source, sizePos);
        }
        // Always written, so every read of data from this method sets revision.
        mask_source++;
        {
            int sizePos = reserveLengthField(source, BLOCK_REVISION);
            BufferCodec.putInt(this.revision, source);
            patchLength(source, sizePos);
        }
        if (memberIndex != null) {
            // The index goes with root to metaReminder; lookups still work without it through the
            // slot scan in getMembershipNumber.
            mask_metaReminder++;
            int sizePos = reserveLengthField(metaReminder, BLOCK_MEMBERSHIP_IDX);
            int count = memberIndex.size();
            BufferCodec.putVarInt(count, metaReminder);
            for (Iterator i = memberIndex.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                ElementKey elementKey = (ElementKey) entry.getKey();
                Integer value = (Integer) entry.getValue();
                elementKey.toBytes(metaReminder);
                BufferCodec.putInt(value, metaReminder);
                count--;
            }
            assert (count == 0);
            patchLength(metaReminder, sizePos);
        }
        if (this.membershipSlots != null) {
            mask_source++;
            int sizePos = reserveLengthField(source, BLOCK_MEMBERSHIP_SLOTS);
            BufferCodec.putVarInt(membershipSlots.length, source);
            for (EncryptedElementKey ele : membershipSlots) {
                ele.toBytes(source);
            }
            patchLength(source, sizePos);
        }
        // Always written, like revision, so open is set on every read.
        mask_source++;
        {
            int sizePos = reserveLengthField(source, BLOCK_OPEN);
            BufferCodec.putBoolean(this.open, source);
            patchLength(source, sizePos);
        }
        if ((pendingKeys != null)) {
            mask_source++;
            int sizePos = reserveLengthField(source, BLOCK_PENDING_KEYS);
            int count = pendingKeys.size();
            BufferCodec.putVarInt(count, source);
            for (Iterator i = pendingKeys.iterator(); i.hasNext();) {
                ElementKey elementKey = (ElementKey) i.next();
                elementKey.toBytes(source);
                count--;
            }
            assert (count == 0);
            patchLength(source, sizePos);
        }
        if ((openMembership != null)) {
            mask_source++;
            int sizePos = reserveLengthField(source, BLOCK_OPEN_MEMBERSHIP);
            openMembership.toBytes(source);
            patchLength(source, sizePos);
        }
        if ((sharedKey != null)) {
            mask_source++;
            int sizePos = reserveLengthField(source, BLOCK_SHARED_KEY);
            sharedKey.toBytes(source);
            patchLength(source, sizePos);
        }
        writeBlocks(source, mask_source, metaMask, len);
        writeEncryptedBlocks(metaReminder, mask_metaReminder, metaBlockMask, len);
        return len + 1;
    }

    @Override
    public short getType() {
        // Fixed type code for this element kind.
        return 63;
    }

}
