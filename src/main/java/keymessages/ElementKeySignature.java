/*
 * Pairs one element key with a signed message held in two fields, a start signature and an end
 * signature. Encoding writes start, key and end in that order, each behind a presence byte, and
 * the ByteBuffer constructor decodes them independently. As a FolderKeysListener it wraps each
 * received key array in an ElementKeyListRequest that stays in memory. No partitioning key can be
 * obtained from it.
 */
package keymessages;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import app.quota.FolderKeysListener;

import java.nio.ByteBuffer;

public class ElementKeySignature extends BaseMessage implements FolderKeysListener{

    public ElementKeySignature(ElementKey elementkey, AbstractSignedMessage signedmessage)
    {
        // signedmessage must not be null, because clone is called on it; the key is stored as
        // given.
        elementKey = elementkey;
        // start and end markers share one copy of the signature
        signatureStart = signedmessage.clone();
        signatureEnd = signatureStart;
    }

    public byte getType()
    {
        // Type code 8, distinct from the sibling message codes.
        return (byte)8;
    }

    public void notifyFolderKeys(ElementKey argument[])
    {
        // Each call replaces the earlier request; the request is not part of the encoding.
        elementKeys = new ElementKeyListRequest(argument);
    }

    public PartitioningKey getPartitioningKey()
    {
        // Always throws NotPossibleException; this message offers no partitioning key.
        throw new NotPossibleException();
    }

    public ElementKeySignature(ByteBuffer bytebuffer)
    {
        super(bytebuffer);
        assert (bytebuffer != null);
        // The start and end signatures are each read from their own bytes, so decoding does not
        // rebuild the sharing set up by the other constructor.
        if(bytebuffer.get() == 0)
            signatureStart = null;
        else
            signatureStart = AbstractSignedMessage.readMessage(bytebuffer);
        if(bytebuffer.get() == 0)
            elementKey = null;
        else
            elementKey = ElementKey.createFromData(bytebuffer);
        if(bytebuffer.get() == 0)
            signatureEnd = null;
        else
            signatureEnd = AbstractSignedMessage.readMessage(bytebuffer);
    }

    public void toBytes(ByteBuffer bytebuffer)
    {
        super.toBytes(bytebuffer);
        assert (bytebuffer != null);
        // Example: all three present gives 1, start signature, 1, key, 1, end signature; after the
        // other constructor the same signature object is encoded twice.
        if(signatureStart == null)
            bytebuffer.put((byte)0);
        else
        {
            bytebuffer.put((byte)1);
            signatureStart.toBytes(bytebuffer);
        }
        if(elementKey == null)
            bytebuffer.put((byte)0);
        else
        {
            bytebuffer.put((byte)1);
            elementKey.toBytes(bytebuffer);
        }
        if(signatureEnd == null)
            bytebuffer.put((byte)0);
        else
        {
            bytebuffer.put((byte)1);
            signatureEnd.toBytes(bytebuffer);
        }
    }

    public String toString()
    {
        String s = super.toString();
        s = (new StringBuilder(String.valueOf(s))).append("\t\taaaSignatureStartMarker: ").append(signatureStart).append("\n").toString();
        s = (new StringBuilder(String.valueOf(s))).append("\t\telementkey1: ").append(elementKey).append("\n").toString();
        s = (new StringBuilder(String.valueOf(s))).append("\t\tzzzSignatureEndMarker: ").append(signatureEnd).append("\n").toString();
        return s;
    }

    /**
     * Sits between the two signature fields in the encoding order.
     */
    private ElementKey elementKey;
    private AbstractSignedMessage signatureStart;
    private AbstractSignedMessage signatureEnd;
    private ElementKeyListRequest elementKeys;
}
