/*
 * Carries hash keys, a long number and element keys, and dispatch hands all three to a
 * RangeHashKeysListener. The wire order differs from the constructor's argument order: element-key
 * array first, then hash-key array, then the number. Each array sits behind a presence byte and a
 * variable-length count, and the number is always written.
 */
package keymessages;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import app.quota.RangeHashKeysListener;

import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class HashKeyListMessage extends ProtocolMessage{

    /**
     * Arguments come in the order hash keys, number, element keys, while the encoding puts element
     * keys first.
     */
    public HashKeyListMessage(HashKey hashKeyArray[], long l, ElementKey elementKeyArray[])
    {
        hashKeys = hashKeyArray;
        number = l;
        elementKeys = elementKeyArray;
    }

    /**
     * The target must be a RangeHashKeysListener or the cast throws ClassCastException; null
     * arrays are passed on as they are.
     */
    public void dispatch(Object obj)
    {
        ((RangeHashKeysListener)obj).notifyHashRange(hashKeys, number, elementKeys);
    }

    public byte getType()
    {
        // Type code 13, distinct from the sibling message codes.
        return (byte)13;
    }

    public HashKeyListMessage(ByteBuffer bytebuffer)
    {
        super(bytebuffer);
        assert (bytebuffer != null);
        // The element-key array is decoded first, matching the first block written by toBytes.
        if(bytebuffer.get() != 0)
        {
            int i = BufferCodec.readCompactInt(bytebuffer);
            // A negative count, or one beyond the bytes left, throws BufferUnderflowException
            // before the array is allocated.
            if(i < 0 || i > bytebuffer.remaining())
                throw new BufferUnderflowException();
            elementKeys = new ElementKey[i];
            for(int j = 0; j < i; j++)
            {
                elementKeys[j] = ElementKey.createFromData(bytebuffer);
            }

        } else
        {
            elementKeys = null;
        }
        // The hash-key array comes second and has its own presence byte and count.
        if(bytebuffer.get() != 0)
        {
            int k = BufferCodec.readCompactInt(bytebuffer);
            // Same bound as above, measured against what remains after the element keys were
            // consumed.
            if(k < 0 || k > bytebuffer.remaining())
                throw new BufferUnderflowException();
            hashKeys = new HashKey[k];
            for(int l = 0; l < k; l++)
            {
                hashKeys[l] = HashKey.createFromData(bytebuffer);
            }

        } else
        {
            hashKeys = null;
        }
        // The number is last and has no presence byte, so it is always read.
        number = BufferCodec.readLong(bytebuffer);
    }

    public void toBytes(ByteBuffer bytebuffer)
    {
        super.toBytes(bytebuffer);
        assert (bytebuffer != null);
        // Example: one element key, null hash keys, number 7 gives 1, count 1, key bytes, 0, then
        // the long 7.
        if(elementKeys != null)
        {
            bytebuffer.put((byte)1);
            BufferCodec.putVarInt(elementKeys.length, bytebuffer);
            ElementKey elementKeyArray[];
            int l = (elementKeyArray = elementKeys).length;
            for(int j = 0; j < l; j++)
            {
                ElementKey elementkey = elementKeyArray[j];
                elementkey.toBytes(bytebuffer);
            }

        } else
        {
            bytebuffer.put((byte)0);
        }
        // Hash keys are written after the element keys; swapping these blocks would break decoding
        // by the ByteBuffer constructor.
        if(hashKeys != null)
        {
            bytebuffer.put((byte)1);
            BufferCodec.putVarInt(hashKeys.length, bytebuffer);
            HashKey hashKeyArray[];
            int i1 = (hashKeyArray = hashKeys).length;
            for(int k = 0; k < i1; k++)
            {
                HashKey hashkey = hashKeyArray[k];
                hashkey.toBytes(bytebuffer);
            }

        } else
        {
            bytebuffer.put((byte)0);
        }
        BufferCodec.putLong(number, bytebuffer);
    }

    public String toString()
    {
        String s = super.toString();
        if(elementKeys != null)
        {
            s = (new StringBuilder(String.valueOf(s))).append("\t\tElementKey[").append(elementKeys.length).append("]:\n").toString();
            ElementKey elementKeyArray[];
            int k = (elementKeyArray = elementKeys).length;
            for(int j = 0; j < k; j++)
            {
                ElementKey elementkey = elementKeyArray[j];
                s = (new StringBuilder(String.valueOf(s))).append("\t\t\tvar4: ").append(elementkey).append("\n").toString();
            }

        }
        // Null arrays are skipped entirely, but the number is always printed.
        if(hashKeys != null)
        {
            s = (new StringBuilder(String.valueOf(s))).append("\t\tHashKey[").append(hashKeys.length).append("]:\n").toString();
            HashKey hashKeyArray[];
            int l = (hashKeyArray = hashKeys).length;
            for(int i = 0; i < l; i++)
            {
                HashKey hashkey = hashKeyArray[i];
                s = (new StringBuilder(String.valueOf(s))).append("\t\t\tvar5: ").append(hashkey).append("\n").toString();
            }

        }
        s = (new StringBuilder(String.valueOf(s))).append("\t\tlong1: ").append(number).append("\n").toString();
        return s;
    }

    private HashKey hashKeys[];
    private long number;
    private ElementKey elementKeys[];
}
