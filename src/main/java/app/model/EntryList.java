/*
 * Wraps an array of named entries and encodes it as a 4-byte count followed by each entry's bytes;
 * fromBytes reads the same layout back.
 */
package app.model;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class EntryList {
    private NamedEntry[] entries;

    public EntryList(NamedEntry[] entries) {
        assert entries != null;
        this.entries = entries;
    }

    public NamedEntry[] getEntries() {
        return entries;
    }

    public void toBytes(ByteBuffer buffer) {
        int length = entries.length;
        buffer.putInt(length);
        // This early return only skips a loop that would not run; an empty list still writes its
        // 4-byte count.
        if (length == 0) {
            return;
        }
        for (int i = 0; i < entries.length; i++) {
            entries[i].toBytes(buffer);
        }
    }

    public static EntryList fromBytes(ByteBuffer buffer) {
        int count = buffer.getInt();
        if (count == 0) {
            return new EntryList(new NamedEntry[0]);
        }
        // Each entry needs at least its 8-byte stamp, so a negative count or one larger than the
        // remaining bytes cannot be met; rejecting it here avoids allocating a huge array from a
        // corrupt count.
        if (count < 0 || count > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        NamedEntry[] entries = new NamedEntry[count];
        for (int index = 0; index < count; index++) {
            entries[index] = NamedEntry.fromBytes(buffer);
        }
        return new EntryList(entries);
    }
}
