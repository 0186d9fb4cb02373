/*
 * Maps element keys to ElementLink values in a HashMap, with one link per key. putEntry replaces
 * any link already stored for the key. getEntries copies the links into an array in the map's
 * iteration order. getSizeHint and getExtraSize read and write the whole map as one tagged field
 * of the encrypted block.
 */
package app.element2;

import app.element.GroupElement;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.tools.BufferCodec;

import meta.element.MetaElement;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ElementRecordMap extends MetaElement {

    /**
     * Raw HashMap keyed by ElementKey, relying on its equals and hashCode; the no-argument
     * constructor leaves it null, and getSizeHint sets it only when the entries field is present.
     */
    private HashMap /*<ElementKey, ElementLink>*/ entries;

    public ElementRecordMap(final GroupElement aContact) {
		super(aContact, (byte) 28);

        entries = new HashMap();
	}

    /**
     * Argument order is link first, key second; a second put for the same key overwrites the first
     * link.
     */
    public void putEntry(final ElementLink aLink, final ElementKey anElementKey) {
        entries.put(anElementKey, aLink);
    }

    public void removeEntry(final ElementKey anElementKey) {
        entries.remove(anElementKey);
    }

    /**
     * The order of the returned links follows HashMap iteration and can change after puts or
     * removals.
     */
    public ElementLink[] getEntries() {
        return (ElementLink[]) entries.values().toArray(new ElementLink[entries.size()]);
    }

    public ElementRecordMap clone() {
        final ElementRecordMap clone = (ElementRecordMap) super.clone();
        // HashMap.clone copies the table but shares the key and link objects.
        clone.entries = (HashMap) entries.clone();
        return clone;
    }

	public short getType() {
		return 28;
	}

    public ElementRecordMap() {
        super();
    }

    public int getSizeHint(final ByteBuffer buf) {
        int level = super.getSizeHint(buf);
        int len, typ, pos;
        int nfields = buf.get();

        for (int i = 0; i < nfields; i++) {
            len = BufferCodec.readSerialized(buf);
            typ = buf.getInt();
            pos = buf.position();
            switch(typ) {
                case -602415628:
                    int num = BufferCodec.readCompactInt(buf);
                    // A fresh map replaces the old one, so entries held before reading are
                    // discarded.
                    entries = new HashMap();
                    for(int curRec=0;curRec<num;curRec++) {
                        final ElementKey key = ElementKey.createFromData(buf);
                        final ElementLink link = ElementLink.read(buf);
                        entries.put(key, link);
                    }
                    break;default: addBlock(buf, len, typ, level); break;}
            readBlock(buf,pos,len,typ);
        }
        return level + 1;
    }

    public int getExtraSize(ByteBuffer buf, ByteBuffer bufenc) {
        int fields = 0;
        int level = super.getExtraSize(buf,bufenc);
        int blockPos = reserveByte(buf);
        int encBlockPos = reserveFlagByte(bufenc);
        // Each pair is written as key then link, the same order getSizeHint reads them in.
        if(entries != null) {  fields++; int posentries = reserveLengthField(bufenc, -602415628); 
            // rem starts at the map size and drops by one per pair written; the assertion checks
            // that the count written ahead matches the pairs that follow.
            int rem = entries.size();
            BufferCodec.putVarInt(rem, bufenc);
            Iterator it = entries.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                final ElementKey key = (ElementKey) entry.getKey();
                final ElementLink value = (ElementLink) entry.getValue();
                key.toBytes(bufenc);
                value.toBytes(bufenc);
                rem--;
            }
            assert rem == 0;
            patchLength(bufenc, posentries);
        } writeBlocks(buf,(byte)0,blockPos,level);
        writeEncryptedBlocks(bufenc,(byte)fields,encBlockPos,level);
        return level + 1;
    }

}
