/*
 * Keeps, per owner ElementKey, an array of ElementEntry links and serializes that table as one
 * tagged block. The mutators add, remove and removeLink do not edit the live HashMap: they clone
 * it, change the clone and swap the field, so a map view handed out earlier by getAllValues keeps
 * its old contents. Readers look entries up by owner key, and getElements resolves each entry
 * through the element cache using an ElementDecryptor. getSizeHint and getBodySize are the read
 * and write halves of one block format and must stay in step.
 */
package app.element4;

import app.access.ElementBase;
import app.element.Element;
import app.element.GroupElement;
import services.ServiceLocator;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementDescriptor;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementException;
import element.cache.TransactionalElementCache;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ElementMap extends SerialObject implements Cloneable {

    /**
     * Maps each owner key to the entries attached to it.
     */
    private HashMap elements;

    /**
     * A null entry gives an empty map; otherwise the map starts with that entry's owner mapped to
     * a one-element array.
     */
    public ElementMap(ElementEntry s) {
        elements = new HashMap();
        if (s != null) {
            ElementEntry[] l = new ElementEntry[] { s };
            elements.put(s.getOwnerKey(), l);
        }
    }

    /**
     * With exact true, an existing entry with the same element key is replaced; with exact false,
     * the first entry compatible with e is replaced. E.g. if the owner holds [a] and b shares a's
     * access type, a non-exact add turns it into [b], while an exact add gives [a, b] unless the
     * element keys are equal. If nothing matches, e is appended.
     */
    public void add(ElementEntry e, boolean exact) {
        // Working on a clone means readers of the old map never see a half-updated state.
        HashMap clone = (HashMap) elements.clone();
        ElementEntry[] s = (ElementEntry[]) clone.get(e.getOwnerKey());
        if (s == null) {
            s = new ElementEntry[] { e };
        } else {
            int occurence = indexOf(s, e, exact);
            if (occurence == -1) {
                s = ArrayUtil.appendIfAbsent(s, e, new ElementEntry[s.length + 1]);
            } else {
                // replace existing
                s = s.clone();
                // The array was cloned just before this write, so the old map's array stays
                // unchanged.
                s[occurence] = e;
            }
        }

        clone.put(e.getOwnerKey(), s);
        elements = clone;
    }

    /**
     * Linear scan returning the first matching index, or -1 when none matches; exact compares with
     * equals (element key only), otherwise with isCompatibleWith.
     */
    private int indexOf(ElementEntry[] s, ElementEntry e, boolean exact) {
        for (int j = 0; j < s.length; j++) {
            if (exact) {
                if (e.equals(s[j]))
                    return j;
            } else {
                if (e.isCompatibleWith(s[j]))
                    return j;
            }
        }
        return -1;
    }

    /**
     * Drops an owner key and its whole array; passing an element key here matches nothing unless
     * it is also an owner key.
     */
    public void remove(ElementKey key) {
        HashMap clone = (HashMap) elements.clone();

        clone.remove(key);

        elements = clone;
    }

    /**
     * Removes the target from the first owner whose array links it, then stops; other owners that
     * link the same target keep their links.
     */
    public void removeByTarget(ElementKey targetKey) {
        for (Iterator iter = elements.entrySet().iterator(); iter.hasNext(); /* next in body */) {
            Map.Entry entry = (Map.Entry) iter.next();
            ElementEntry[] keys = (ElementEntry[]) entry.getValue();
            for (ElementEntry e : keys) {
                if (e.getElementKey().equals(targetKey)) {
                    removeLink((ElementKey) entry.getKey(), targetKey);
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the owner's array without entries whose element key matches; an owner left with no
     * entries is removed, and an unknown owner leaves the map as it is.
     */
    public void removeLink(ElementKey ownerKey, ElementKey elementKey) {
        HashMap clone = (HashMap) elements.clone();

        ElementEntry[] all = (ElementEntry[]) clone.get(ownerKey);
        if (all != null) {
            List list = new ArrayList(all.length);
            for (int j = 0; j < all.length; j++) {
                if (!all[j].getElementKey().equals(elementKey)) {
                    list.add(all[j]);
                }
            }
            if (list.isEmpty()) {
                clone.remove(ownerKey);
            } else {
                all = (ElementEntry[]) list.toArray(new ElementEntry[list.size()]);
                clone.put(ownerKey, all);
            }
            elements = clone;
        }
    }

    /**
     * Returns the stored array itself, or null for an unknown owner; writing into it would change
     * this map's contents directly.
     */
    public ElementEntry[] get(ElementKey key) {
        return (ElementEntry[]) elements.get(key);
    }

    /**
     * Returns null for an unknown owner, whereas getTargetKeys returns an empty list in that case.
     */
    public ElementDescriptor[] getDescriptors(ElementKey key) {
        ElementEntry[] entries = (ElementEntry[]) elements.get(key);
        if (entries == null) {
            return null;
        }

        ElementDescriptor[] res = new ElementDescriptor[entries.length];
        for (int i = 0; i < res.length; i++) {
            ElementEntry e = entries[i];
            res[i] = new ElementDescriptor(e.getElementKey(), e.getKeyInfo());
        }
        return res;
    }

    public ArrayList getTargetKeys(ElementKey key) {
        ArrayList attachments = new ArrayList();
        ElementEntry[] s = get(key);
        if (s == null) {
            return attachments;
        }
        for (ElementEntry element : s) {
            attachments.add(element.getElementKey());
        }
        return attachments;
    }

    /**
     * Resolves every entry through the transactional element cache, keyed by the pair (owner key,
     * element key), with a decryptor that carries the entry's key info. Entries whose resolution
     * throws ElementException are left out, so the result can be shorter than the total entry
     * count.
     */
    public Collection getElements() {
        Collection ret = new ArrayList();
        TransactionalElementCache cache = ServiceLocator.getInstance().getElementCache();
        for (Iterator owners = elements.entrySet().iterator(); owners.hasNext();) {
            Map.Entry entry = (Map.Entry) owners.next();
            ElementEntry[] entries = (ElementEntry[]) entry.getValue();
            for (ElementEntry e : entries) {
                try {
                    // the calls below throw ElementException without declaring it
                    if (false) {
                        // Java refuses a catch clause for a checked exception that nothing in the
                        // try block can throw, so this never-run throw lets the catch below
                        // compile.
                        throw (ElementException) null;
                    }
                    ElementBase cachedElement = (ElementBase) cache.resolveElement(new ElementDecryptor(this, e), new KeyKey(
                            (ElementKey) entry.getKey(), e.getElementKey()));
                    ret.add(cachedElement);
                } catch (ElementException ex) {
                    // entries that cannot be resolved are skipped
                }
            }
        }
        return ret;
    }

    /**
     * newParent is only checked by the assertion. The copy gets its own HashMap but shares the
     * arrays and entries; because mutators swap in new maps and arrays, changes to one map do not
     * show in the other.
     */
    public ElementMap copy(Element newParent) {
        assert newParent instanceof GroupElement;
        try {
            ElementMap cloned = (ElementMap) super.clone();
            cloned.elements = (HashMap) elements.clone();
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    /**
     * Returns a descriptor for the first entry under ownerKey whose element type is 5, or null
     * when the owner is unknown or no entry has that type.
     */
    public ElementDescriptor findTypedEntry(ElementKey ownerKey) {
        if ((elements.get(ownerKey) == null)) {
            return null;
        }
        ElementEntry[] entries = (ElementEntry[]) elements.get(ownerKey);
        for (ElementEntry e : entries) {
            if (e.getElementKey().getElementType() == 5) {
                return new ElementDescriptor(e.getElementKey(), e.getKeyInfo());
            }
        }
        return null;
    }

    @Override
    public short getType() {
        return 59;
    }

    /**
     * Leaves elements null until getSizeHint fills it; getBodySize then writes no elements block,
     * and most other methods need the map filled first.
     */
    public ElementMap() {

    }

    public Collection getAllValues() {
        return elements.values();
    }

    /**
     * Returns null both when the owner is unknown and when no entry under it has the given element
     * key.
     */
    public ElementEntry find(ElementKey ownerKey, ElementKey elementKey) {
        ElementEntry[] all = get(ownerKey);
        if (all != null) {
            for (ElementEntry element : all) {
                if (element.getElementKey().equals(elementKey)) {
                    return element;
                }
            }
            // no element match
            return null;
        }
        return null;
    }

    @Override
    public int getSizeHint(ByteBuffer from) {
        // Reads the body as a count byte followed by blocks, each with a length, an int tag and
        // its content. The elements tag rebuilds the map from scratch, other tags go to addBlock,
        // and readBlock receives the block's start position and declared size. The method returns
        // the superclass count plus one for this object.
        int objCount = super.getSizeHint(from);
        // The count is a signed byte, so at most 127 blocks are read, and a negative value reads
        // none.
        byte blocks = from.get();

        for (int i = 0; i < blocks; i++) {
            int blockSize = BufferCodec.readSerialized(from);
            int blockType = from.getInt();

            int positionBeforeBlock = from.position();

            switch (blockType) {
            case -1237460524:
                // elements
                int elementSize = BufferCodec.readCompactInt(from);

                elements = new HashMap();

                for (int elementCounter = 0; elementCounter < elementSize; elementCounter++) {
                    ElementKey owner = ElementKey.createFromData(from);
                    int listSize = BufferCodec.readCompactInt(from);
                    // Every entry begins with a marker byte, so a count larger than the remaining
                    // bytes cannot be valid; rejecting it, and any negative count, before
                    // allocating keeps a bad length from creating a huge array.
                    if (listSize < 0 || listSize > from.remaining()) {
                        throw new BufferUnderflowException();
                    }
                    ElementEntry[] list = new ElementEntry[listSize];
                    for (int j = 0; j < listSize; j++) {
                        list[j] = ElementEntry.fromBuffer(from);
                    }
                    elements.put(owner, list);
                }
                break;

            default:
                addBlock(from, blockSize, blockType, objCount);
                break;
            }

            readBlock(from, positionBeforeBlock, blockSize, blockType);
        }
        return ++objCount;
    }

    @Override
    public int getBodySize(ByteBuffer to) {
        // Writes the mirror of getSizeHint: it reserves the block-count byte, writes the elements
        // block under the same tag, then writeBlocks fills in the count.
        int objCount = super.getBodySize(to);

        byte blockCount = 0;
        int blockIndexPosition = reserveByte(to);

        if (elements != null) {
            blockCount++;

            // The length field is reserved before the block content and filled in by patchLength
            // once the content is written.
            int radr3 = reserveLengthField(to, -1237460524);

            int keys4 = elements.size();
            BufferCodec.putVarInt(keys4, to);
            for (Iterator it = elements.entrySet().iterator(); it.hasNext(); /* next in body */) {
                Map.Entry entry = (Map.Entry) it.next();
                ElementKey k = (ElementKey) entry.getKey();
                ElementEntry[] l = (ElementEntry[]) entry.getValue();
                k.toBytes(to);
                // Each owner goes out as its key, the varint array length, then each entry's
                // marker-prefixed bytes, which is the order the read loop expects.
                BufferCodec.putVarInt(l.length, to);

                for (ElementEntry element : l) {
                    element.toBytes(to);
                }
                keys4--;
            }
            // Counting down confirms that the loop wrote exactly as many owners as the size
            // written before it.
            assert keys4 == 0;

            patchLength(to, radr3);
        }

        writeBlocks(to, blockCount, blockIndexPosition, objCount);
        return ++objCount;
    }
}
