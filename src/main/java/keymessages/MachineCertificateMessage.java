/*
 * Reply message of type 4 made of four optional parts: a start signature, an element key, machine
 * information and an end signature. Each part is written as a presence byte 1 followed by its own
 * encoding, or as a single 0 when null; reading treats any nonzero byte as present and keeps the
 * same order. Instances come only from the buffer constructor, since no other constructor is
 * declared. deliverKeys keeps the delivered keys in an ElementKeyListCommand that toBytes does not
 * encode.
 */
package keymessages;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import app.quota.KeysReceiver;
import machine.MachineInfo;

import java.nio.ByteBuffer;

public class MachineCertificateMessage extends BaseMessage implements KeysReceiver {

    private MachineInfo machineCertificate;
    private ElementKey elementKey;
    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;
    private ElementKeyListCommand keyList;

    @Override
    public byte getType() {
        return 4;
    }

    /**
     * KeysReceiver callback; a later call replaces the stored list.
     */
    public void deliverKeys(ElementKey[] elementkeys) {
        this.keyList = new ElementKeyListCommand(elementkeys);
    }

    @Override
    public PartitioningKey getResult() {
        // Always throws NotPossibleException, so callers cannot obtain a result from this message.
        throw new NotPossibleException();
    }


    public MachineCertificateMessage(ByteBuffer bb) {
        super(bb);
        assert bb != null;

        // read first signature
        byte ok = bb.get();
        if (ok == 0) {
           this.startSignature = null;
        } else {
           this.startSignature = AbstractSignedMessage.readMessage(bb);
        }

        // read element key
        ok = bb.get();
        if (ok == 0) {
            this.elementKey = null;
        } else {
           this.elementKey = ElementKey.createFromData(bb);
        }

        ok = bb.get();
        if (ok == 0) {
            this.machineCertificate = null;
        } else {
           // Machine information is decoded by MachineInfo.fromBuffer and encoded by its toBytes;
           // both must consume the same bytes.
           this.machineCertificate = MachineInfo.fromBuffer(bb);
        }

        // read second signature
        ok = bb.get();
        if (ok == 0) {
           this.endSignature = null;
        } else {
           this.endSignature = AbstractSignedMessage.readMessage(bb);
        }
    }

    @Override
    public void toBytes(ByteBuffer bb) {
        super.toBytes(bb);
        assert bb != null;

        // first signature
        if (this.startSignature == null) {
            bb.put((byte) 0);
        } else {
            bb.put((byte) 1);
            this.startSignature.toBytes(bb);
        }


        // element key
        if (this.elementKey == null) {
            bb.put((byte) 0);
        } else {
            bb.put((byte) 1);
            this.elementKey.toBytes(bb);
        }

        // machine certificate
        if (this.machineCertificate == null) {
            bb.put((byte) 0);
        } else {
            bb.put((byte) 1);
            this.machineCertificate.toBytes(bb);
        }

        // second signature
        if (this.endSignature == null) {
            bb.put((byte) 0);
        } else {
            bb.put((byte) 1);
            this.endSignature.toBytes(bb);
        }

    }

    @Override
    public String toString() {
       String s = super.toString();
       s += "\t\taaaSignatureStartMarker: "+this.startSignature+"\n";
       s += "\t\telementkey2: "+this.elementKey+"\n";
       s += "\t\tmachinecertificate1: "+this.machineCertificate+"\n";
       s += "\t\tzzzSignatureEndMarker: "+this.endSignature+"\n";
       return s;
    }

}
