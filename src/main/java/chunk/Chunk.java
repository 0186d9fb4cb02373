/*
 * Chunks are serialized to a ByteBuffer as a type byte, a flags byte, the hash key and, when flag
 * bit 2 is set, the element key, with subclass fields following. readChunk picks the subclass from
 * the leading type byte, and each subclass constructor then reads the whole record through this
 * class's buffer constructor. create builds a chunk from a FileNode by its content type. Equality
 * and hashing rest on the hash key alone, except that chunks of different types never match unless
 * both are inline.
 */
package chunk;

import app.content.FileNode;
import app.job.ElementKeyPair;
import fragments.FragmentList;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.MiniKeyed;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.domain.meta.transactions.helper.TransactionTaskRunner;

import java.nio.ByteBuffer;

public abstract class Chunk implements MiniKeyed, Cloneable {
    private ElementKey elementKey;
    private HashKey hashKey;
    // bit 2: element key stored, bit 4: marked, bit 8: signature stored (SignedChunk)
    protected byte flags;

    protected Chunk() {
        flags = 0;
    }

    public Chunk(FileNode file, boolean contentBased) {
        // Content-based chunks get 6, that is element key stored and marked; others get 2, element
        // key stored only.
        flags = contentBased ? (byte) 6 : (byte) 2;
        hashKey = file.getHashKey();
        elementKey = file.getKey();
    }

    public Chunk(ByteBuffer buff) {
        // Discards the type byte: the subclass is already chosen, and toBytes takes the type from
        // getType rather than from a stored field.
        buff.get();
        flags = buff.get();
        hashKey = HashKey.createFromData(buff);
        // The element key is read only when bit 2 is set; toBytes writes it whenever elementKey is
        // non-null, so the flag and the field must stay in step.
        if ((flags & 2) != 0)
            elementKey = ElementKey.createFromData(buff);
    }

    public short getMiniKey() {
        return getHashKey().getMiniKey();
    }

    public boolean isKeyless() {
        return (flags & 2) == 0;
    }

    protected void setHashKey(HashKey key) {
        // Only keyless chunks may have their hash key assigned; keyed ones take it from the
        // FileNode.
        assert (flags & 2) == 0;
        this.hashKey = key;
    }

    public boolean isMarked() {
        return (flags & 4) != 0;
    }

    public void setMarked(boolean marked) {
        // Marking is kept in flags bit 4, which toBytes writes, so it survives a write and read.
        flags = CommonUtils.toggleBits(flags, (byte) 4, marked);
    }

    public abstract byte getType();

    public abstract long getSize();

    public abstract FragmentList process(ElementKeyPair ekeyPair, AbstractSignedMessage message);

    public static Chunk readChunk(ByteBuffer buff) {
        // the type byte is only peeked here, the constructors read it again
        byte type = buff.get(buff.position());
        // Each case matches a subclass's getType: 2 PlainChunk, 3 SignedChunk, and 1 and 4 the
        // small and medium DataChunk forms.
        switch (type) {
            case 2: {
                return new PlainChunk(buff);
            }
            case 3: {
                return new SignedChunk(buff);
            }
            case 1: {
                return new DataChunk(buff, false);
            }
            case 4: {
                return new DataChunk(buff, true);
            }
            default:
                throw new ApplicationRuntimeException("Unknown type: " + type);
        }
    }

    public void toBytes(ByteBuffer buff) {
        buff.put(getType());
        buff.put(flags);
        hashKey.toBytes(buff);
        if (elementKey != null)
            elementKey.toBytes(buff);
    }

    public static Chunk create(FileNode content, boolean contentBased) {
        byte type = content.getContentType();
        // Content types are a separate numbering from chunk types: content type 0 gives a
        // SignedChunk (chunk type 3), while 1 and 2 give a PlainChunk (chunk type 2).
        switch (type) {
            case 0:
                return new SignedChunk(content, contentBased);
            case 1:
            case 2:
                return new PlainChunk(content, contentBased);
            case 3:
                return new DataChunk(content);
            default:
                throw new ApplicationRuntimeException("Type: " + content.getContentType());
        }
    }

    @Override
    public Chunk clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares keys and any subclass
            // arrays or lists with the original.
            return (Chunk) super.clone();
        } catch (CloneNotSupportedException e1) {
            throw new ApplicationRuntimeException(e1);
        }
    }

    public HashKey getHashKey() {
        return hashKey;
    }

    @Override
    public final int hashCode() {
        return getHashKey().hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        // Two DataChunks of types 1 and 4 with the same hash key are equal, whereas a type 2 and a
        // type 3 chunk with the same key are not.
        if (((Chunk) o).getType() != getType() && !(isInlineType() & ((Chunk) o).isInlineType()))
            return false;
        return ((Chunk) o).hashKey.equals(hashKey);
    }

    @Override
    public String toString() {
        return Byte.toString(getType()) + ", " + getHashKey();
    }

    public boolean isInlineType() {
        return getType() == 1 | getType() == 4;
    }

    public abstract void applyTo(TransactionTaskRunner helper, KeyKey kp);
}
