/*
 * Carries an array of element keys to a KeysListener through dispatch. It is encoded as a presence
 * byte, a variable-length count and the keys in array order, and the ByteBuffer constructor reads
 * them back in the same order. The layout matches the other key-list messages here; only the type
 * code and the listener differ.
 */
package keymessages;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import app.quota.KeysListener;

import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyListMessage extends ProtocolMessage{

    /**
     * The array is kept by reference and may be null, which is encoded as absent.
     */
    public ElementKeyListMessage(ElementKey elementKeyArray[])
    {
        elementKeys = elementKeyArray;
    }

    /**
     * The target must be a KeysListener, otherwise the cast throws ClassCastException.
     */
    public void dispatch(Object obj)
    {
        ((KeysListener)obj).notifyKeys(elementKeys);
    }

    public byte getType()
    {
        // Type code 11, distinct from the sibling message codes.
        return (byte)11;
    }

    public ElementKeyListMessage(ByteBuffer bytebuffer)
    {
        super(bytebuffer);
        assert (bytebuffer != null);
        // Nonzero presence byte: a count and that many keys follow.
        if(bytebuffer.get() != 0)
        {
            int i = BufferCodec.readCompactInt(bytebuffer);
            // The count is checked against the bytes remaining, so a negative or oversized value
            // throws BufferUnderflowException instead of allocating the array.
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
        // Example: three keys give 1, count 3, then the three key encodings; null gives only 0,
        // and an empty array gives 1 and count 0.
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
        // Each key gets its own indented line after a header that shows the array length.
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
