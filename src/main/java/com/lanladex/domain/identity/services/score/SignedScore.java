/*
 * Holds ItemCounters plus a list of ElementChange entries, with a versioned binary form. Each
 * added change updates the counters first: addFile when the change is after null, otherwise
 * removeFile when it is a creation. addSignature appends the change to the end, keeping
 * duplicates, while appendSignature combines it through ElementChange.merge. The byte form is a
 * version byte 1, the counters, a varint count and each change; the buffer constructor reads the
 * same layout back, and fromBuffer is the factory ElementScore uses when reading.
 */
package com.lanladex.domain.identity.services.score;

import app.element2.ElementChange;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.publik.ItemCounters;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class SignedScore implements Cloneable
{
    private ItemCounters signature;
    /**
     * Null until the first change is added; toBytes writes a null list as count 0 and reading
     * count 0 leaves it null again.
     */
    private ElementChange[] signatures;

    public SignedScore()
    {
        this.signature = new ItemCounters();
    }

    public SignedScore(ByteBuffer buf)
    {
        // Version byte; toBytes only writes 1, and the check runs only with assertions enabled.
        byte version = buf.get();
        assert version == 1;
        this.signature = ItemCounters.read(buf);
        // With a count of 0 the array is not allocated.
        int sigCount = BufferCodec.decodeVarInt(buf);
        if (sigCount > 0)
        {
            signatures = new ElementChange[sigCount];
            for (int i = 0; i < sigCount; i++)
            {
                signatures[i] = ElementChange.read(buf);
            }
        }
    }

    public void addSignature(ElementChange signature)
    {
        // A change that is both after null and a creation only counts as addFile; one that is
        // neither leaves the counters as they were.
        if (signature.isAfterNull())
            this.signature.addFile();
        else if (signature.isCreation())
            this.signature.removeFile();
        if (this.signatures == null)
        {
            this.signatures = new ElementChange[]{signature};
        }
        else
        {
            // Keeps insertion order and duplicates: two entries plus this one give a three-slot
            // array.
            this.signatures = ArrayUtil.append(this.signatures,
                                                                  signature,
                                                                  new ElementChange[this.signatures.length + 1]);
        }
    }

    public void appendSignature(ElementChange change)
    {
        if (change.isAfterNull())
            this.signature.addFile();
        else if (change.isCreation())
            this.signature.removeFile();
        if (this.signatures == null)
        {
            this.signatures = new ElementChange[]{change};
        }
        else
        {
            // Unlike addSignature, the resulting order and any combining of entries is decided by
            // ElementChange.merge.
            this.signatures = ElementChange.merge(this.signatures,
                                                  new ElementChange[]{change});
        }
    }

    public ItemCounters getSignature()
    {
        assert signature != null;
        return signature;
    }

    public String toString()
    {
        return signature.toString();
    }

    public SignedScore clone()
    {
        try
        {
            SignedScore result = (SignedScore) super.clone();
            // Counters are copied so the clone can count on its own; Object.clone leaves the
            // signatures array shared with the original.
            result.signature = signature.clone();
            return result;
        }
        catch (CloneNotSupportedException e)
        {
            throw new ApplicationRuntimeException(e);
        }
    }

    public void toBytes(ByteBuffer external)
    {
        external.put((byte) 1);
        signature.toBytes(external);
        // The count is always present, as 0 for a null list, so the reader can always decode it
        // before the entries.
        BufferCodec.putVarInt(this.signatures == null ? 0 : this.signatures.length, external);
        if (this.signatures != null)
            for (ElementChange change : this.signatures)
            {
                change.toBytes(external);
            }
    }

    public static SignedScore fromBuffer(ByteBuffer buf)
    {
        return new SignedScore(buf);
    }
}
