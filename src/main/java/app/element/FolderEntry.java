package app.element;

import services.ServiceLocator;
import chunk.DataChunk;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.domain.meta.transactions.targetfinder.TargetReference;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FolderEntry {
    private ElementKey entryKey;
    private ElementKey ownerKey;
    private FileName name;
    private AccessRecord primary;
    private AccessRecord secondary;

    public FolderEntry(FileElement file) {
        // The entry key is a new key of kind 19 from the shared key factory; the owner key links
        // the entry back to the file.
        this.entryKey = ServiceLocator.getInstance().getKeyFactory().newKey((byte) 19);
        this.ownerKey = file.getKey();
        this.name = file.getName();
        // The records are cloned, chunks included, so refreshAccess clears data on these copies
        // rather than on the file's own records.
        this.primary = file.getCurrentMeta().clone();
        if (file.getPendingMeta() != null) {
            this.secondary = file.getPendingMeta().clone();
        }

        this.refreshAccess();

        assert this.primary != null;

    }

    public FolderEntry(ByteBuffer buffer) {
        // The version byte selects the layout: versions 1 and 2 carry an extra key after the name,
        // and versions 2 and 4 carry a secondary record.
        byte version = buffer.get();

        assert version >= 1 && version <= 4;

        this.entryKey = ElementKey.createFromData(buffer);
        this.ownerKey = ElementKey.createFromData(buffer);
        this.name = FileName.read(buffer);
        // older versions stored a key here that is no longer used
        if (version <= 2) {
            SymmetricKey.readKey(buffer);
        }

        this.primary = AccessRecord.fromBuffer(buffer);
        if (version == 2 || version == 4) {
            this.secondary = AccessRecord.fromBuffer(buffer);
        }

    }

    public FolderEntry(ElementKey entryKey, ElementKey ownerKey, FileName name, AccessRecord primary, AccessRecord secondary) {
        this.entryKey = entryKey;
        this.ownerKey = ownerKey;
        this.name = name;
        this.primary = primary;
        this.secondary = secondary;
    }

    public void refreshAccess() {
        // Only DataChunk accesses have data to clear; other chunk kinds are left as they are.
        if (this.primary.getAccess() instanceof DataChunk) {
            ((DataChunk) this.primary.getAccess()).clearData();
        }

        if (this.secondary != null && this.secondary.getAccess() instanceof DataChunk) {
            ((DataChunk) this.secondary.getAccess()).clearData();
        }

    }

    public FolderEntry withName(FileName name) {
        // The access records are shared with this entry, not copied.
        return new FolderEntry(this.entryKey, this.ownerKey, name, this.primary, this.secondary);
    }

    public AccessRecord getPrimary() {
        return this.primary;
    }

    public ElementKey getEntryKey() {
        return this.entryKey;
    }

    public ElementKey getOwnerKey() {
        return this.ownerKey;
    }

    public ArrayList buildTargets(ElementKey parentKey) {
        // One target per access record, each keyed by the parent key and owner key, so the list
        // holds one or two items.
        ArrayList targets = new ArrayList(2);
        targets.add(new TargetReference(this.primary.getAccess(), new KeyKey(parentKey, this.getOwnerKey())));
        if (this.secondary != null) {
            targets.add(new TargetReference(this.secondary.getAccess(), new KeyKey(parentKey, this.getOwnerKey())));
        }

        return targets;
    }

    public FileName getName() {
        return this.name;
    }

    public OwnedPayloadRecord toDomainElement(ElementKey folderKey, ElementKey parentKey) {
        return new OwnedPayloadRecord(this.entryKey, this.name, folderKey, parentKey, this.ownerKey, null);
    }

    public static FolderEntry readEntry(ByteBuffer buffer) {
        return new FolderEntry(buffer);
    }

    public void toBytes(ByteBuffer buffer) {
        // Writes version 4 when a secondary record exists and 3 otherwise; neither writes the
        // extra key that versions 1 and 2 carry.
        if (this.secondary != null) {
            buffer.put((byte) 4);
        } else {
            buffer.put((byte) 3);
        }

        this.entryKey.toBytes(buffer);
        this.ownerKey.toBytes(buffer);
        this.name.toBytes(buffer);
        this.primary.toBytes(buffer);
        if (this.secondary != null) {
            this.secondary.toBytes(buffer);
        }

    }
}
