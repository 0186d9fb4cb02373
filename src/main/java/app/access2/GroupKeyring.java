/*
 * Keeps a group's member records in a map keyed by element key, together with the owner member's
 * key, the current writer's key and, while the group is open, the open key. One constructor
 * rebuilds the keyring from an existing janitor record; the other creates owner, moderator and
 * member records from one key. In both, the owner's record ends up holding every member's
 * symmetric key, and each member is given the current writer's key as its invite key. Later calls
 * such as setCurrentKey, loadMember and rotateKey use the owner's stored keys to unlock members.
 * The fields are stored as tagged fields that getBodySize writes and getSizeHint reads back.
 */
package app.access2;

import app.transaction3.TransactionElements;
import cipher.SymmetricKey;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import crypto2.KeyPairHolder;
import fetch.ElementResolver;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds all members of a group, keyed by their element key, together with
 * the owner key, the current writer key and, for open groups, the open key.
 */

public class GroupKeyring extends SerialObject implements Cloneable {
    /**
     * Raw map from ElementKey to Group; it must hold entries for ownerKey and currentKey, because
     * lookups of those keys are dereferenced without null checks.
     */
    private HashMap members;
    private ElementKey currentKey;
    private ElementKey ownerKey;
    /**
     * Equal to the current writer's symmetric key while the group is open, null otherwise; isOpen
     * only checks it for null.
     */
    private SymmetricKey openKey;  // set when entire group is open

    public GroupKeyring(GroupElement groupElement, Group2 janitor, TransactionElements transaction)
            throws ElementUndecryptableException, NullKeyElementException {
        // The janitor must report its owner as current before its keys and members are taken over.
        assert janitor.isOwnerCurrent();

        currentKey = janitor.getJanitorKey();
        ownerKey = janitor.getOwnerEntry().getKey();
        // The map returned by the janitor becomes this keyring's member map, and owner and current
        // writer are then looked up in it.
        members = janitor.getMembers();

        // init keys
        Group owner = (Group) members.get(ownerKey);
        // The current writer's key is used as the group key: it becomes the open key if the group
        // is open, and the invite key of every member.
        Group member = (Group) members.get(currentKey);
        SymmetricKey groupKey = member.getSymmetricKey();

        if (janitor.isOpen()) {
            openKey = groupKey;
            member.grantInvite(openKey);
        }

        // Every member, the owner included, loads its pages, gets the group key as its invite key
        // and has its key pair added to the owner's record, so the owner can later unlock any
        // member.
        for (Iterator it = members.values().iterator(); it.hasNext();) {
            Group group = (Group) it.next();

            assert group.isReadable();
            group.loadPages(groupElement, transaction, false);
            group.setInviteKey(groupKey); // same as currentKey

            // add to owner
            owner.putKey(group.getKey(), group.getSymmetricKey());
        }
    }

    /**
     * Creates a new GroupKeyring from scratch.
     */
    public GroupKeyring(GroupElement groupElement, SymmetricKey nextKey, boolean isOpen, KeyPairHolder keyPairHolder,
            TransactionElements transaction) throws ElementUndecryptableException, NullKeyElementException {
        // Three records are derived from the same nextKey: owner, a moderator with writer/invitor
        // scope, and a member whose scope also allows inviting only when the group is open.
        members = new HashMap();

        Group owner = new Group(groupElement, nextKey, null, keyPairHolder);
        owner.loadPages(groupElement, transaction, true);

        Group janitor = new Group(groupElement, "Moderator", nextKey, null, EWriteAccessScope.GROUP_WRITER_INVITOR);
        janitor.loadPages(groupElement, transaction, true);

        Group member = new Group(groupElement, "Member", nextKey, null, (isOpen ? EWriteAccessScope.GROUP_POSTER_INVITOR : EWriteAccessScope.GROUP_POSTER));
        member.loadPages(groupElement, transaction, true);

        // built owner keyring
        owner.putKey(owner.getKey(), owner.getSymmetricKey());
        // The owner's record stores all three keys, its own included, before the records are put
        // in the map.
        owner.putKey(janitor.getKey(), janitor.getSymmetricKey());
        owner.putKey(member.getKey(), member.getSymmetricKey());
        members.put(owner.getKey(), owner);
        members.put(member.getKey(), member);
        members.put(janitor.getKey(), janitor);

        // make member the inviter
        currentKey = member.getKey();
        // The plain member, not the moderator, becomes the current writer, so its symmetric key is
        // the invite key given to every record.
        ownerKey = owner.getKey();

        for (Iterator it = members.values().iterator(); it.hasNext();) {
            Group group = (Group) it.next();
            group.setInviteKey(member.getSymmetricKey());
        }

        // An open group also uses the member's key as the open key, matching what setCurrentKey
        // and setOpen keep.
        if (isOpen)
            this.openKey = member.getSymmetricKey();
    }

    /**
     * Creates the next version of the owner's key and applies it to all
     * members of the keyring.
     *
     * @return the new key
     */
    public SymmetricKey rotateKey(Group owner) throws ElementUndecryptableException {
        // The local variable hides the field: the field currentKey is not changed by this method,
        // only the returned new key version.
        SymmetricKey currentKey = owner.getOwnerKey().nextVersion();
        for (Iterator it = members.values().iterator(); it.hasNext();) {
            Group group = (Group) it.next();
            // Each member is first unlocked with the key the owner stores for it, then given the
            // new key through setKeys with a null first argument.
            group.unlock2(owner.getKeyFor(group.getKey()));
            group.setKeys(null, currentKey);
        }
        return currentKey;
    }

    /**
     * Moves the access lists of all members from the old key to the new key.
     */
    public void reencryptAll(SymmetricKey oldKey, SymmetricKey newKey) throws KeyVersionException {
        for (Iterator it = members.values().iterator(); it.hasNext();) {
            Group group = (Group) it.next();
            PagedElementList pagedList = group.getAccessList();
            // Each member's access list gets the old and new key; how the pages are moved is left
            // to PagedElementList.
            pagedList.setKeyState(oldKey, newKey);
        }
    }

    /**
     * Sets a new key to be the current writer key of this group.
     *
     * @return true if the current key has actually changed from previous key
     */
    public boolean switchCurrentKey(Group owner, ElementKey currentKey) {
        // Asking for the key that is already current returns false and does no unlocking at all.
        if (this.currentKey.equals(currentKey))
            return false;

        try {
            setCurrentKey(owner, currentKey);
            return true;
        } catch (ElementUndecryptableException e) {
            // A member that cannot be decrypted is turned into an unchecked exception, so callers
            // only see the boolean result or a runtime failure.
            throw new ApplicationRuntimeException(e);
        }
    }

    /**
     * The field is assigned before the member lookup below, so getCurrentKey already returns the
     * new key; the new writer is unlocked with the key the owner stores for it.
     */
    private void setCurrentKey(Group owner, ElementKey keyIndex) throws ElementUndecryptableException {
        currentKey = keyIndex;

        SymmetricKey groupKey = owner.getKeyFor(keyIndex);
        getMember(getCurrentKey()).unlock2(groupKey);

        for (Iterator it = members.values().iterator(); it.hasNext();) {
            Group group = (Group) it.next();

            // Members that were not yet read are unlocked through the owner's keys, so every
            // member is readable when its invite key is changed.
            if (!group.isReadable()) {
                group.unlock2(owner.getKeyFor(group.getKey()));
            }

            // same value as currentKey
            group.setInviteKey(groupKey);
        }

        // Only a group that is already open gets the new key as open key; a closed group stays
        // closed.
        if (openKey != null)
            this.openKey = groupKey;
    }

    /**
     * Unlocks every member with the owner's stored key and asserts that each invite key, and the
     * current writer's own key, equal the owner's invite key. Then each access list checks its
     * pages against the owner's subscriber and the given key. Both checked failures become a
     * KeyLinksException.
     */
    public void updateKeys(ElementResolver context, Group owner, SymmetricKey ownerKey) throws KeyLinksException {
        try {
            SymmetricKey groupKey = owner.getInviteKey();
            for (Iterator it = members.values().iterator(); it.hasNext();) {
                Group group = (Group) it.next();
                group.tryUnlock(owner.getKeyFor(group.getKey()));

                if (group.getInviteKey() != null)
                    assert group.getInviteKey().equals(groupKey);

                if (group.getKey().equals(currentKey)) {
                    assert group.getSymmetricKey().equals(groupKey);
                }

                group.getAccessList().verifyPages(context, owner.getSubscriber(), ownerKey);
            }
        } catch (ElementUndecryptableException e) {
            throw new KeyLinksException(e);
        } catch (KeyVersionException e) {
            throw new KeyLinksException(e);
        }
    }

    public ElementKey getOwnerKey() {
        return ownerKey;

    }

    public ElementKey getCurrentKey() {
        return currentKey;
    }

    public boolean isOpen() {
        return (openKey != null);
    }

    /**
     * The current writer counts as writable when its access list is tracking.
     */
    public boolean isCurrentWritable() {
        Group group = getMember(currentKey);
        return group.getAccessList().isTracking();
    }

    /**
     * Only the current writer of an open group can be unlocked this way, with the open key; any
     * other member, or a closed group, gives false without changes.
     */
    public boolean unlockMember(Group group) {
        if (openKey == null || !group.getKey().equals(currentKey))
            return false;

        try {
            group.unlock2(openKey);
            return true;
        } catch (ElementUndecryptableException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    public Group getMember(ElementKey key) {
        // Returns null for a key that is not in the map.
        return (Group) members.get(key);
    }


    /**
     * Collects the element keys decoded from each member's last access page into one list, in the
     * map's iteration order.
     */
    public Collection getDecryptedKeys(SymmetricKey contentKey, ElementResolver context) {
        ArrayList keys = new ArrayList();
        for (Iterator it = members.values().iterator(); it.hasNext();) {
            Group group = (Group) it.next();
            try {
                PagedElementList pagedList = group.getAccessList();
                // Members without pages are skipped. Only the last page is read, capped at 50
                // keys. If that page cannot be found, the member is skipped silently, while a key
                // version error aborts the whole call.
                // findElement throws its ElementException without declaring it.
                if (false) {
                    throw (ElementException) null;
                }
                if (pagedList.getLastPageKey() != null) {
                    // The content key is first translated by the member's access list, and the
                    // result is used to decrypt that page.
                    SymmetricKey translatedKey = pagedList.translateKey(contentKey);
                    KeyBlock sealedKeys = (KeyBlock) context.findElement(new KeyKey(group.getSubscriber(), pagedList.getLastPageKey()));
                    Collection decoded = sealedKeys.decryptKeys(translatedKey, 50);
                    keys.addAll(decoded);
                }
            } catch (KeyVersionException e) {
                throw new ApplicationRuntimeException(e);
            } catch (ElementException e) {
                // ignore
            }
        }
        return keys;
    }


    public Collection getMembers() {
        // Returns the map's live values view, not a copy, so removing through it changes this
        // keyring.
        return members.values();
    }

    /**
     * Opens or closes this group. When opened, the open key is taken from the
     * current writer, otherwise it is cleared.
     */
    public void setOpen(Group owner, boolean open) {
        if (open) {
            try {
                // The open key is taken from the owner's stored key for the current writer, which
                // is then granted invite rights and unlocked with it.
                this.openKey = owner.getKeyFor(this.getCurrentKey());
                Group currentWriter = this.getMember(this.getCurrentKey());
                currentWriter.grantInvite(openKey);
                currentWriter.unlock2(openKey);
            } catch (ElementUndecryptableException e) {
                throw new ApplicationRuntimeException(e);
            }
        } else {
            // Closing only clears the field; the current writer's record is not changed here.
            this.openKey = null;
        }
    }

    /**
     * Loads the group for the given key
     */
    public Group loadMember(ElementKey groupKey) throws ElementUndecryptableException {
        // The key must be in the map, since the record is dereferenced below without a null check.
        Group group = (Group) members.get(groupKey);
        Group owner = (Group) members.get(ownerKey);

        // we load lazy, might not have been read yet
        if (!group.isReadable()) {
            SymmetricKey key = owner.getKeyFor(group.getKey());
            group.unlock2(key);
        }

        // The record's key is derived again, and the owner's record is updated with the result.
        group.deriveKey();

        // update the keychain
        owner.putKey(group.getKey(), group.getSymmetricKey());

        // If this is the current writer, setCurrentKey runs again so all invite keys and the open
        // key take the value now stored by the owner.
        if (group.getKey().equals(getCurrentKey())) {
            setCurrentKey(owner, group.getKey());
        }

        return group;
    }

    /****************************** automatic serialization ******************************/

    @Override
    public GroupKeyring clone() {
        try {
            // The member map is rebuilt with cloned records, keyed by each record's own key, so
            // the clone's members can change without touching this keyring. The key fields are
            // copied by reference.
            GroupKeyring myClone = (GroupKeyring) super.clone();
            myClone.members = new HashMap();
            for (Iterator it = members.values().iterator(); it.hasNext();) {
                Group group = (Group) it.next();
                myClone.members.put(group.getKey(), group.clone());
            }
            return myClone;
        } catch (CloneNotSupportedException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    @Override
    public short getType() {
        return 311;
    }

    /**
     * Leaves all fields null; getSizeHint fills them when the object is read back.
     */
    public GroupKeyring() {
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int level = super.getSizeHint(buffer);
        // Each field is read as length, int tag and data; the length and start position let
        // unknown tags be skipped and checkFieldEnd check the end of each field.
        byte fieldCount = buffer.get();
        // tagged fields; unknown tags are skipped
        for (int i = 0; i < fieldCount; i++) {
            int length = BufferCodec.readLength(buffer);
            int tag = buffer.getInt();
            int position = buffer.position();
            switch (tag) {
                case -437009833:
                    currentKey = ElementKey.createFromData(buffer);
                    break;
                case 21805157:
                    ownerKey = ElementKey.createFromData(buffer);
                    break;
                case 108695229: {
                    // Members are stored as a compact count followed by key and record pairs, and
                    // a new map replaces any earlier one.
                    int count = BufferCodec.readCompactInt(buffer);
                    members = new HashMap();
                    for (int j = 0; j < count; j++) {
                        ElementKey key = ElementKey.createFromData(buffer);
                        Group group = (Group) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
                        members.put(key, group);
                    }
                    break;
                }
                case 357088133:
                    openKey = SymmetricKey.createFromData(buffer);
                    break;
                default:
                    skipUnknownField(buffer, length, tag, level);
                    break;
            }
            checkFieldEnd(buffer, position, length, tag);
        }
        // Reading and writing both return the superclass level plus one.
        return level + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int level = super.getBodySize(buffer);
        // Only non-null fields are written, so the count is between 0 and 4. The order differs
        // from the reading side, which is fine because reading goes by tag.
        byte fieldCount = 0;
        int countPosition = reserveFieldCount(buffer);
        if (ownerKey != null) {
            fieldCount++;
            int fieldStart = beginField(buffer, 21805157);
            ownerKey.toBytes(buffer);
            endField(buffer, fieldStart);
        }
        if (currentKey != null) {
            fieldCount++;
            int fieldStart = beginField(buffer, -437009833);
            currentKey.toBytes(buffer);
            endField(buffer, fieldStart);
        }
        if (openKey != null) {
            fieldCount++;
            int fieldStart = beginField(buffer, 357088133);
            openKey.toBytes(buffer);
            endField(buffer, fieldStart);
        }
        if (members != null) {
            fieldCount++;
            int fieldStart = beginField(buffer, 108695229);
            int size = members.size();
            BufferCodec.writeCompactInt(size, buffer);
            for (Map.Entry entry : (Set<Map.Entry>) members.entrySet()) {
                ElementKey key = (ElementKey) entry.getKey();
                Group group = (Group) entry.getValue();
                key.toBytes(buffer);
                group.toBytes(buffer);
                // Counts down per written entry; the assert checks that the entries written match
                // the size written before them.
                size--;
            }
            assert size == 0;
            endField(buffer, fieldStart);
        }
        writeFieldCount(buffer, fieldCount, countPosition, level);
        return level + 1;
    }

}
