package app.access;

import app.element.GroupElement;
import app.element4.ElementEntry;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;

import crypto2.PrivateKey;

import com.lanladex.common.domain.KeyEntry;

import meta.element.MetaElement;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Base of the access elements of a group (friends categories, the all-friends element, the
 * references to other users): each holds the clearances it grants, one AccessEntry per element
 * key, written in the encrypted part.
 */
public abstract class ElementBase extends MetaElement {

    private ArrayList clearances = new ArrayList();

    protected ElementBase(final ElementKey groupKey, final byte type) {
        super(groupKey, SymmetricKey.newDefaultKey(), keyFromByte(type));
    }

    protected ElementBase() {
        super();
    }

    public static boolean isAccessType(final byte type) {
        // the access entries of shared items
        for (byte t : ElementTypeGroups.highTypes) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /** Name shown for this access element */
    public String getLabel() {
        return getClass().getSimpleName();
    }

    /**
     * The key this access element gives the given contact; null where it gives none.
     */
    protected SymmetricKey resolve(final GroupElement aContact) {
        return null;
    }

    /** The clearances (AccessEntry) granted through this element */
    public Collection getClearances() {
        return clearances;
    }

    /** The clearance for the given element key, or null */
    public AccessEntry findClearance(final ElementKey key) {
        for (Iterator it = clearances.iterator(); it.hasNext();) {
            final AccessEntry entry = (AccessEntry) it.next();
            if (entry.getElementKey().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /** Grants a clearance to the element key, replacing one it had */
    public void addClearance(final ElementKey key, final PrivateKey contact, final short rights) {
        revokeClearance(key);
        clearances.add(new AccessEntry(key, contact, rights));
    }

    /** Takes the clearance of the element key away; nothing happens where it had none */
    public void revokeClearance(final ElementKey key) {
        for (Iterator it = clearances.iterator(); it.hasNext();) {
            if (((AccessEntry) it.next()).getElementKey().equals(key)) {
                it.remove();
            }
        }
    }

    /** Drops the password clearances made with the given key */
    public void removeKeyRecord(final SymmetricKey key) {
        for (Iterator it = clearances.iterator(); it.hasNext();) {
            final SymmetricKey ck = ((AccessEntry) it.next()).getClearanceKey();
            if (ck != null && ck.equals(key)) {
                it.remove();
            }
        }
    }

    /**
     * Adds the element keys this element gives access to into the collection, which is returned.
     */
    public Collection collectElementKeys(final HashSet collection) {
        for (Iterator it = clearances.iterator(); it.hasNext();) {
            collection.add(((AccessEntry) it.next()).getElementKey());
        }
        return collection;
    }

    /** The current user's access keys for this element */
    public KeyEntry[] getEntries() {
        return getCurrentUser().getAccessKeys(getKey());
    }

    /** Group and element key under which this element is shared */
    public KeyKey getSharingKey() {
        return getGroupKeyPair();
    }

    /** This element's key with the key that opens it, owned by its group */
    public ElementEntry toWrapper() {
        return new ElementEntry(getSymmetricKey(), getSubscriber(), getKey());
    }

    @Override
    public int getSizeHint(final ByteBuffer buf) {
        final int level = super.getSizeHint(buf);
        final int nfields = buf.get();
        for (int i = 0; i < nfields; i++) {
            final int len = BufferCodec.readSerialized(buf);
            final int typ = buf.getInt();
            final int pos = buf.position();
            switch (typ) {
                case -731145513:
                    final int num = BufferCodec.readCompactInt(buf);
                    clearances = new ArrayList(num);
                    for (int n = 0; n < num; n++) {
                        clearances.add(AccessEntry.fromBuffer(buf));
                    }
                    break;
                default:
                    addBlock(buf, len, typ, level);
                    break;
            }
            readBlock(buf, pos, len, typ);
        }
        return level + 1;
    }

    @Override
    public int getExtraSize(final ByteBuffer buf, final ByteBuffer bufenc) {
        int fields = 0;
        final int level = super.getExtraSize(buf, bufenc);
        final int blockPos = reserveByte(buf);
        final int encBlockPos = reserveFlagByte(bufenc);
        if (!clearances.isEmpty()) {
            fields++;
            final int posLen = reserveLengthField(bufenc, -731145513);
            BufferCodec.putVarInt(clearances.size(), bufenc);
            for (Iterator it = clearances.iterator(); it.hasNext();) {
                ((AccessEntry) it.next()).toBytes(bufenc);
            }
            patchLength(bufenc, posLen);
        }
        writeBlocks(buf, (byte) 0, blockPos, level);
        writeEncryptedBlocks(bufenc, (byte) fields, encBlockPos, level);
        return level + 1;
    }

    @Override
    public ElementBase clone() {
        final ElementBase e = (ElementBase) super.clone();
        e.clearances = new ArrayList(clearances);
        return e;
    }
}
