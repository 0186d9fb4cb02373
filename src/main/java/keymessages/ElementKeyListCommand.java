/*
 * Wraps an array of element keys as a protocol message. dispatch hands the array to a
 * KeysReceiver. The ByteBuffer constructor and toBytes share one layout: a presence byte, a
 * variable-length count, then each key's own encoding. A null array and an empty array encode
 * differently, so the difference survives a round trip.
 */
package keymessages;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import app.quota.KeysReceiver;

import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyListCommand extends ProtocolMessage{

    /**
     * The array is kept by reference, so later changes the caller makes to it show up in dispatch
     * and toBytes.
     */
    public ElementKeyListCommand(ElementKey elementKeyArray[])
    {
        elementKeys = elementKeyArray;
    }

    /**
     * The target must be a KeysReceiver or the cast throws ClassCastException; a null array is
     * passed on unchanged.
     */
    public void dispatch(Object obj)
    {
        ((KeysReceiver)obj).deliverKeys(elementKeys);
    }

    public byte getType()
    {
        // Type code 5, distinct from the sibling message codes.
        return (byte)5;
    }

    public ElementKeyListCommand(ByteBuffer bytebuffer)
    {
        super(bytebuffer);
        assert (bytebuffer != null);
        // Zero means a null array; any other value means a count and keys follow.
        if(bytebuffer.get() != 0)
        {
            int i = BufferCodec.readCompactInt(bytebuffer);
            // A negative count, or one larger than the bytes left, is rejected with
            // BufferUnderflowException before the array is allocated, so a corrupt count cannot
            // size the array.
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
    }

    public void toBytes(ByteBuffer bytebuffer)
    {
        super.toBytes(bytebuffer);
        assert (bytebuffer != null);
        // Example: two keys give 1, count 2, key, key; an empty array gives 1 and count 0; null
        // gives a single 0.
        if(elementKeys != null)
        {
            bytebuffer.put((byte)1);
            BufferCodec.putVarInt(elementKeys.length, bytebuffer);
            ElementKey elementKeyArray[];
            int j = (elementKeyArray = elementKeys).length;
            for(int i = 0; i < j; i++)
            {
                ElementKey elementkey = elementKeyArray[i];
                elementkey.toBytes(bytebuffer);
            }

        } else
        {
            bytebuffer.put((byte)0);
        }
    }

    public String toString()
    {
        String s = super.toString();
        // A null array adds nothing beyond the base text.
        if(elementKeys != null)
        {
            s = (new StringBuilder(String.valueOf(s))).append("\t\tElementKey[").append(elementKeys.length).append("]:\n").toString();
            ElementKey elementKeyArray[];
            int j = (elementKeyArray = elementKeys).length;
            for(int i = 0; i < j; i++)
            {
                ElementKey elementkey = elementKeyArray[i];
                s = (new StringBuilder(String.valueOf(s))).append("\t\t\tvar2: ").append(elementkey).append("\n").toString();
            }

        }
        return s;
    }

    private ElementKey elementKeys[];
}
