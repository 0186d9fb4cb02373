/*
 * Holds a start signature, an element key, machine info and an end signature. Each is encoded
 * behind a presence byte in that order, and the ByteBuffer constructor reads them back the same
 * way. As a FileKeysListener it wraps each received key array in an ElementKeysMessage that is
 * kept in memory only. No partitioning key can be obtained from it.
 */
package keymessages;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import app.quota.FileKeysListener;
import machine.MachineInfo;

import java.nio.ByteBuffer;

public class SignedKeyRecord extends BaseMessage implements FileKeysListener{

    public byte getType()
    {
        // Type code 2, distinct from the sibling message codes.
        return (byte)2;
    }

    public void notifyFileKeys(ElementKey argument[])
    {
        // Each call replaces the earlier wrapper; the wrapper is not encoded.
        elementKeys = new ElementKeysMessage(argument);
    }

    public PartitioningKey getPartitioningKey()
    {
        // Always throws, so no caller may rely on a partitioning key from this message.
        throw new NotPossibleException();
    }

    public SignedKeyRecord(ByteBuffer bytebuffer)
    {
        super(bytebuffer);
        assert (bytebuffer != null);
        // Presence bytes: zero leaves a field null, and any other value means its encoding
        // follows; all four fields follow this rule.
        if(bytebuffer.get() == 0)
            signatureStart = null;
        else
            signatureStart = AbstractSignedMessage.readMessage(bytebuffer);
        if(bytebuffer.get() == 0)
            elementKey = null;
        else
            elementKey = ElementKey.createFromData(bytebuffer);
        // The machine info sits between the key and the end signature, matching toBytes.
        if(bytebuffer.get() == 0)
            machineCertificate = null;
        else
            machineCertificate = MachineInfo.fromBuffer(bytebuffer);
        if(bytebuffer.get() == 0)
            signatureEnd = null;
        else
            signatureEnd = AbstractSignedMessage.readMessage(bytebuffer);
    }

    public void toBytes(ByteBuffer bytebuffer)
    {
        super.toBytes(bytebuffer);
        assert (bytebuffer != null);
        // Example: start signature and key present, no machine info or end signature, gives 1,
        // signature, 1, key, 0, 0.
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
        if(machineCertificate == null)
            bytebuffer.put((byte)0);
        else
        {
            bytebuffer.put((byte)1);
            machineCertificate.toBytes(bytebuffer);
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
        s = (new StringBuilder(String.valueOf(s))).append("\t\telementkey2: ").append(elementKey).append("\n").toString();
        s = (new StringBuilder(String.valueOf(s))).append("\t\tmachinecertificate1: ").append(machineCertificate).append("\n").toString();
        s = (new StringBuilder(String.valueOf(s))).append("\t\tzzzSignatureEndMarker: ").append(signatureEnd).append("\n").toString();
        return s;
    }

    private MachineInfo machineCertificate;
    private ElementKey elementKey;
    private AbstractSignedMessage signatureStart;
    private AbstractSignedMessage signatureEnd;
    /**
     * Set only by notifyFileKeys and left out of toBytes, the ByteBuffer constructor and toString.
     */
    private ElementKeysMessage elementKeys;
}
