/*
 * Holds seven entry lists together with a version and a names array. The byte form is the 8-byte
 * version followed by each list in slot order, and fromBytes reads the same layout back.
 */
package app.model;

import com.lanladex.common.publik.SizedRecord;

import java.nio.ByteBuffer;

public class Bundle extends SizedRecord {
    private EntryList[] slots = new EntryList[7];

    private long version;
    private String[] names;

    public Bundle(String[] names, EntryList[] slots, long version) {
        super(version);
        assert names != null;
        assert slots != null;
        this.version = version;
        this.names = names;
        for (int i = 0; i < 7; i++) {
            assert slots[i] != null;
        }
        this.slots = slots;
    }

    /**
     * The slot index must be 0 to 6; any other value throws ArrayIndexOutOfBoundsException.
     */
    public EntryList getSlot(byte slot) {
        return slots[slot];
    }

    public void toBytes(ByteBuffer buffer) {
        buffer.putLong(version);
        for (int i = 0; i < 7; i++) {
            slots[i].toBytes(buffer);
        }
    }

    public static Bundle fromBytes(ByteBuffer buffer) {
        long version = buffer.getLong();
        EntryList[] slots = new EntryList[7];
        for (int i = 0; i < 7; i++) {
            slots[i] = EntryList.fromBytes(buffer);
        }
        // The names are not part of the byte form, so a decoded bundle gets a fixed one-element
        // names array and not the names it was encoded with.
        return new Bundle(new String[] { "" }, slots, version);
    }
}
