/*
 * Folder element that keeps an array of FolderEntry children, a parent key that is null for the
 * root built from a user, and a target key with a change counter, and persists all of them as
 * encrypted blocks. Capacity is counted against 100 entries by isFull and remainingCapacity.
 * Entries are appended by finishCommit, split off by takeChildren, replaced by owner key in
 * setSuccessor, renamed by entry key, and removed during updateLinks, where each removed entry is
 * filed under the parent key together with its target references. The children field may be null,
 * and getChildren returns an empty array in that case.
 */
package app.element;

import app.element3.AbstractSearch;
import app.lookup.ElementResult;
import app.transaction3.TransactionElements;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.transactions.targetfinder.TargetReference;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FolderElement extends FolderElement2 {
    private ElementKey parentKey;
    private FolderEntry[] children;
    private ElementKey targetKey;
    private int changeCount;

    /**
     * Child folders must have a parent key; the user constructor leaves it null, which isRoot
     * reads as the root, and also leaves children null.
     */
    public FolderElement(FolderElement parent, TransactionElements transaction, NodeName name, ElementKey parentKey) {
        super(keyFromByte((byte) 25), parent, transaction, name, ClockSync.getTimeMillis(), false);
        this.parentKey = parentKey;
        this.children = new FolderEntry[0];
        assert this.parentKey != null;
    }

    public FolderElement(UserElement user, NodeName name, TransactionElements transaction) {
        super(keyFromByte((byte) 25), user, transaction, name, ClockSync.getTimeMillis(), false);
    }

    public boolean isFull() {
        // With 100 or more entries the folder is full; with 97, remainingCapacity returns 3.
        return this.getChildren().length >= 100;
    }

    public void refreshChildren() {
        // Clears cached data in each entry's access chunks.
        FolderEntry[] entries = this.getChildren();
        int count = entries.length;

        for (int i = 0; i < count; ++i) {
            FolderEntry entry = entries[i];
            entry.refreshAccess();
        }

    }

    public int remainingCapacity() {
        return 100 - this.getChildren().length;
    }

    public void setTargetKey(ElementKey targetKey) {
        // Every call increments changeCount, even when the key is the same; the counter is
        // persisted with the other fields.
        this.targetKey = targetKey;
        ++this.changeCount;
    }

    public int getChangeCount() {
        return this.changeCount;
    }

    public ElementKey getTargetKey() {
        return this.targetKey;
    }

    @Override
    public byte[] getChildTypes() {
        return new byte[]{25};
    }

    /**
     * Runs a ChildKeySearch over the access list restricted to this folder's child type, marks the
     * search finished, then takes the key of the element the search placed in the result.
     */
    public ElementKey createChildKey(ElementKey key) {
        ElementResult result = new ElementResult(true);
        AbstractSearch search = new ChildKeySearch(this, this, result, key);
        this.getAccessList().visitKeys(this.getCryptoContext(), this, this.getSubscriber(), search, true, this.getChildTypes());
        search.notifyFinished();
        return result.getElement().getKey();
    }

    public FolderEntry[] takeChildren(int count) {
        // A negative count returns an empty array and leaves the children unchanged.
        if (count < 0) {
            return new FolderEntry[0];
        } else {
            FolderEntry[] all = this.getChildren();
            // When count covers every entry, children becomes null and the whole array is
            // returned. Otherwise the first count entries are returned and the rest are kept: with
            // 5 entries and count 2, entries 0 and 1 are returned and 2 to 4 stay.
            if (all.length <= count) {
                this.children = null;
                return all;
            } else {
                FolderEntry[] taken = new FolderEntry[count];
                FolderEntry[] rest = new FolderEntry[all.length - count];
                System.arraycopy(all, 0, taken, 0, count);
                System.arraycopy(all, count, rest, 0, rest.length);
                this.children = rest;
                return taken;
            }
        }
    }

    /**
     * Matches by owner key and replaces only the first match; returns false when children is null
     * or nothing matches.
     */
    public boolean setSuccessor(FolderEntry entry) {
        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                if (this.children[i].getOwnerKey().equals(entry.getOwnerKey())) {
                    this.children[i] = entry;
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    @Override
    public void renameLink(OwnedPayloadRecord record, FileName name) {
        if (this.children == null) {
            return;
        }
        // Matches by entry key and replaces each match with a renamed copy, because withName
        // builds a new entry.
        for (int i = 0; i < this.children.length; i++)
            if (this.children[i].getEntryKey().equals(record.getOwner())) {
                this.children[i] = this.children[i].withName(name);
            }
    }

    public boolean isRoot() {
        return this.parentKey == null;
    }

    public ElementKey getParentKey() {
        return this.parentKey;
    }

    @Override
    public ArrayList listChildInfo() {
        ArrayList infos = super.listChildInfo();
        FolderEntry[] entries = this.getChildren();
        int count = entries.length;

        for (int i = 0; i < count; ++i) {
            FolderEntry entry = entries[i];
            infos.add(new KeyedRef(entry.getName(), entry.getEntryKey()));
        }

        return infos;
    }

    public void finishCommit(FolderEntry entry) {
        // Builds a new array one entry longer; a null children field becomes a one-element array.
        FolderEntry[] entries = this.getChildren();
        this.children = ArrayUtil.append(entries, entry, new FolderEntry[entries.length + 1]);
    }

    public FolderEntry[] getChildren() {
        // The empty array is new on each call and is not stored, so writes to it are lost.
        return this.children == null ? new FolderEntry[0] : this.children;
    }

    @Override
    public void updateLinks(OwnedPayloadRecord[] links, HashMap removed, ArrayList targets) {
        // Each link's owner key is looked up as an entry key and a matching entry is moved out by
        // collectChild; refreshChildren then runs on the remaining entries even when links or
        // children is null.
        super.updateLinks(links, removed, targets);
        if (links != null && this.children != null) {
            OwnedPayloadRecord[] records = links;
            int count = links.length;

            for (int i = 0; i < count; ++i) {
                OwnedPayloadRecord record = records[i];
                this.collectChild(record.getOwner(), removed, targets);
            }
        }

        this.refreshChildren();
    }

    public OwnedPayloadRecord getChildElement(ElementKey ownerKey) {
        // Matches by owner key and converts the first match, passing the subscriber and parent
        // key; returns null when nothing matches.
        FolderEntry[] entries = this.getChildren();

        for (int i = 0; i < entries.length; i++)
            if (entries[i].getOwnerKey().equals(ownerKey)) {
                return entries[i].toDomainElement(this.getSubscriber(), this.parentKey);
            }

        return null;
    }

    // Moves the matching entry out of this folder, recording it under the parent key together with its targets.
    private void collectChild(ElementKey entryKey, HashMap removed, ArrayList targets) {
        FolderEntry[] entries = this.getChildren();

        for (int i = 0; i < entries.length; i++)
            if (entries[i].getEntryKey().equals(entryKey)) {
                // The removed map is keyed by the parent key and the list is created on first use,
                // so entries removed from folders with the same parent share one list.
                ArrayList removedEntries = (ArrayList) removed.get(this.getParentKey());
                if (removedEntries == null) {
                    removedEntries = new ArrayList();
                    removed.put(this.getParentKey(), removedEntries);
                }

                removedEntries.add(entries[i]);
                Iterator iterator = entries[i].buildTargets(this.getParentKey()).iterator();

                while (iterator.hasNext()) {
                    TargetReference reference = (TargetReference) iterator.next();
                    targets.add(reference);
                }

                // Only the first match is removed, and the loop stops because the array has just
                // been replaced.
                this.children = ArrayUtil.removeAt(entries, i, new FolderEntry[entries.length - 1]);
                break;
            }

    }

    @Override
    public FolderElement clone() {
        FolderElement element = (FolderElement) super.clone();
        // The array is copied but its entries are shared with the original.
        element.children = this.children == null ? null : this.children.clone();
        return element;
    }

    @Override
    public short getType() {
        return 25;
    }

    public FolderElement() {}

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int version = super.getSizeHint(buffer);
        byte blockCount = buffer.get();

        // Each tag selects the field it fills and unknown tags go to addBlock; readBlock runs
        // after each block with its start and size.
        for (int block = 0; block < blockCount; ++block) {
            int blockSize = BufferCodec.readSerialized(buffer);
            int tag = buffer.getInt();
            int position = buffer.position();
            switch (tag) {
                case -65711430:
                    int count = BufferCodec.readCompactInt(buffer);
                    // The count is checked against the bytes left, since each entry takes at least
                    // one byte, so a bad count fails before a large array is allocated.
                    if (count < 0 || count > buffer.remaining()) {
                        throw new BufferUnderflowException();
                    }
                    // Decoded children replace any existing array.
                    this.children = new FolderEntry[count];

                    for (int i = 0; i < count; ++i) {
                        FolderEntry entry = FolderEntry.readEntry(buffer);
                        this.children[i] = entry;
                    }
                    break;
                case 376279381:
                    this.targetKey = ElementKey.createFromData(buffer);
                    break;
                case 506342240:
                    this.parentKey = ElementKey.createFromData(buffer);
                    break;
                case 1416381694:
                    this.changeCount = BufferCodec.readIntValue(buffer);
                    break;
                default:
                    this.addBlock(buffer, blockSize, tag, version);
            }

            this.readBlock(buffer, position, blockSize, tag);
        }

        return version + 1;
    }

    @Override
    public int getExtraSize(ByteBuffer buffer, ByteBuffer secureBuffer) {
        int version = super.getExtraSize(buffer, secureBuffer);
        byte plainCount = 0;
        byte secureCount = 0;
        int plainStart = this.reserveByte(buffer);
        int secureStart = this.reserveFlagByte(secureBuffer);
        if (this.targetKey != null) {
            ++secureCount;
            int keyStart = this.reserveLengthField(secureBuffer, 376279381);
            this.targetKey.toBytes(secureBuffer);
            this.patchLength(secureBuffer, keyStart);
        }

        // The change-count block is always written, so the encrypted count starts at secureCount
        // plus one: with a target key and parent key present and children null it ends at 3.
        byte count = (byte) (secureCount + 1);
        int blockStart = this.reserveLengthField(secureBuffer, 1416381694);
        BufferCodec.putInt(this.changeCount, secureBuffer);
        this.patchLength(secureBuffer, blockStart);
        if (this.parentKey != null) {
            ++count;
            blockStart = this.reserveLengthField(secureBuffer, 506342240);
            this.parentKey.toBytes(secureBuffer);
            this.patchLength(secureBuffer, blockStart);
        }

        if (this.children != null) {
            ++count;
            blockStart = this.reserveLengthField(secureBuffer, -65711430);
            // The body is the entry count followed by each entry in FolderEntry's own format.
            BufferCodec.putVarInt(this.children.length, secureBuffer);
            FolderEntry[] entries = this.children;
            int entryCount = entries.length;

            for (int i = 0; i < entryCount; ++i) {
                FolderEntry entry = entries[i];
                entry.toBytes(secureBuffer);
            }

            this.patchLength(secureBuffer, blockStart);
        }

        // plainCount stays 0 because every folder field goes to the secure buffer.
        this.writeBlocks(buffer, plainCount, plainStart, version);
        this.writeEncryptedBlocks(secureBuffer, count, secureStart, version);
        return version + 1;
    }
}
