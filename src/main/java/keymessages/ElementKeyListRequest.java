/*
 * Carries an array of element keys to a FolderKeysListener through dispatch. The ByteBuffer
 * constructor and toBytes share one layout: a presence byte, a variable-length count, then each
 * key's encoding. ElementKeySignature builds one of these from the keys it is notified of.
 */
package keymessages;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import app.quota.FolderKeysListener;

import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyListRequest extends ProtocolMessage{

    /**
     * The array is stored without copying; null is allowed and encodes as a single 0 byte.
     */
    public ElementKeyListRequest(ElementKey elementKeyArray[])
    {
        elementKeys = elementKeyArray;
    }

    /**
     * The target must be a FolderKeysListener, otherwise the cast throws ClassCastException.
     */
    public void dispatch(Object obj)
    {
        ((FolderKeysListener)obj).notifyFolderKeys(elementKeys);
    }

    public byte getType()
    {
        // Type code 9, distinct from the sibling message codes.
        return (byte)9;
    }

    public ElementKeyListRequest(ByteBuffer bytebuffer)
    {
        super(bytebuffer);
        assert (bytebuffer != null);
        // The presence byte separates a null array, read as 0, from a present one, which may still
        // be empty.
        if(bytebuffer.get() != 0)
        {
            int i = BufferCodec.readCompactInt(bytebuffer);
            // Negative or oversized counts throw BufferUnderflowException before allocation, so a
            // count larger than the bytes left never becomes an array size.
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
        // Example: one key gives 1, count 1, key bytes; null gives 0 alone, so the reader sees no
        // count.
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
        // With a null array, only the base text is returned.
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
