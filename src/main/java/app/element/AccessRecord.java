/*
 * Holds one access grant: a chunk, the owner's symmetric key, a timestamp, a type byte and flag
 * bits, and reads and writes them in a versioned byte layout. The type byte decides which fields
 * follow it in the buffer: the flags byte comes only at type 2 and above, and the timestamp comes
 * only at type 4, followed by an alternate key when flag bit 2 is set. Records built by the first
 * constructor or passed through updateAlternateKey use type 4. Equality and hashing depend on the
 * chunk alone, so two records with the same chunk are equal even if their keys or timestamps
 * differ.
 */
package app.element;

import chunk.Chunk;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.CommonUtils;

import java.nio.ByteBuffer;

public class AccessRecord implements Cloneable {
    private Chunk access;
    private SymmetricKey ownerKey;
    private ElementKey alternateKey;
    private long timestamp;
    private byte type;
    private byte flags;

    /**
     * Type 4 is the layout that carries flags, timestamp and alternate key; bit 1 of the flags
     * records the registered state.
     */
    public AccessRecord(Chunk access, SymmetricKey ownerKey, long timestamp, boolean registered) {
        this.access = access;
        this.ownerKey = ownerKey;
        this.type = 4;
        this.timestamp = timestamp;
        this.flags = CommonUtils.toggleBits(this.flags, (byte) 1, registered);
    }

    public AccessRecord(ByteBuffer buffer) {
        this.type = buffer.get();
        // A stored type of 0 is treated as type 2, so it gets the flags byte read below.
        if (this.type == 0) {
            this.type = 2;
        }

        assert this.type >= 1 && this.type <= 4;

        assert this.type != 3;

        // Reads must follow the exact order toBytes writes.
        this.access = Chunk.readChunk(buffer);
        this.ownerKey = SymmetricKey.readKey(buffer);
        // A type 1 record reads no flags or timestamp, so its timestamp stays 0, while types below
        // 4 that reach this branch set it to -1; resolveTimestamp treats both values as unset.
        if (this.type >= 2) {
            this.flags = buffer.get();
            if (this.type >= 4) {
                assert this.type == 4;

                this.timestamp = buffer.getLong();
                if (this.hasAlternateKey()) {
                    this.alternateKey = ElementKey.createFromData(buffer);
                }
            } else {
                this.timestamp = -1L;
            }
        } else if (this.access.isInlineType()) {
            this.markShared(true);
        }

    }

    public void markShared(boolean shared) {
        // Raises the type to at least 2 so the flag bit set here is written out; a type 4 record
        // keeps type 4.
        this.type = (byte) Math.max(this.type, 2);
        this.flags = CommonUtils.toggleBits(this.flags, (byte) 1, shared);
    }

    public boolean isRegistered() {
        if (this.access.isInlineType()) {
            return true;
        }
        // Type 1 records have no flags byte and count as registered on their type alone.
        return CommonUtils.hasBits(this.flags, (byte) 1) | this.type == 1;
    }

    public boolean isPublished() {
        return this.access.isMarked();
    }

    public boolean isRegisteredPublic() {
        return this.isRegistered() && this.access.isMarked();
    }

    public SymmetricKey getOwnerKey() {
        return this.ownerKey;
    }

    public Chunk getAccess() {
        return this.access;
    }

    public void toBytes(ByteBuffer buffer) {
        buffer.put(this.type);
        this.access.toBytes(buffer);
        this.ownerKey.toBytes(buffer);
        if (this.type >= 2) {
            buffer.put(this.flags);
        }

        if (this.type >= 4) {
            buffer.putLong(this.timestamp);
            // The alternate key is written only when flag bit 2 is set, which updateAlternateKey
            // keeps in step with the field being non-null.
            if (this.hasAlternateKey()) {
                this.alternateKey.toBytes(buffer);
            }
        }

    }

    private boolean hasAlternateKey() {
        return CommonUtils.hasBits(this.flags, (byte) 2);
    }

    public static AccessRecord fromBuffer(ByteBuffer buffer) {
        return new AccessRecord(buffer);
    }

    @Override
    public AccessRecord clone() {
        try {
            // super.clone copies fields shallowly; only the chunk is cloned, so the copy shares
            // the owner key and alternate key with this record.
            AccessRecord record = (AccessRecord) super.clone();
            record.access = this.access.clone();
            return record;
        } catch (CloneNotSupportedException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    public AccessRecord updateAlternateKey(ElementKey key, ElementKey alternate, long time) {
        // The timestamp never moves backwards: a stored 500 with time 300 keeps 500.
        this.timestamp = Math.max(time, this.timestamp);
        this.type = 4;
        // An alternate equal to the element's own key is dropped, which clears flag bit 2 so no
        // alternate key is written.
        this.alternateKey = key.equals(alternate) ? null : alternate;
        this.flags = CommonUtils.toggleBits(this.flags, (byte) 2, this.alternateKey != null);

        return this;
    }

    public long resolveTimestamp(FileElement file) {
        // Values of 0 or below (0 after reading type 1, -1 after reading types 2 and 3) fall back
        // to the file's modified time.
        return this.timestamp <= 0L ? file.getModifiedTime() : this.timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public ElementKey getAlternateKey() {
        return this.alternateKey;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AccessRecord
                && ((AccessRecord) other).access.equals(this.access);
    }

    @Override
    public int hashCode() {
        return this.access.hashCode();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
