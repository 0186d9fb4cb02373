/*
 * Builds, parses and writes a message whose string sits between two optional signatures. The
 * two-argument constructor fills it from a string and a signature record, and the buffer
 * constructor reads the fields back in the order toBytes writes them. onSync stores a new
 * EmptyNotifyMessage in extraData, and getResult always throws NotPossibleException.
 */
package messages3;

import app.identity.rpc.SyncListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

/**
 * Carries an optional string between optional start and end signatures. The wire order is start
 * signature, text, end signature, each behind a presence byte.
 */
public class LabelSignatureMessage extends AbstractMessage implements SyncListener {

    private String text;
    private AbstractSignedMessage startSignature;
    private AbstractSignedMessage endSignature;

    private EmptyNotifyMessage extraData;

    /**
     * The record is cloned once and that single clone serves as both start and end signature, so
     * both ends of the written message carry the same signature. A null record throws
     * NullPointerException, while a null text is written as absent.
     */
    public LabelSignatureMessage(String text, AbstractSignedMessage userAccountRecord) {

        this.text = text;
        this.startSignature = userAccountRecord.clone();
        this.endSignature = this.startSignature;
    }

    @Override
    public byte getType() {
        return 34;
    }

    @Override
    public void onSync() {
        this.extraData = new EmptyNotifyMessage();
    }

    @Override
    public PartitioningKey getResult() {
        throw new NotPossibleException();
    }

    public LabelSignatureMessage(ByteBuffer buffer) {

        super(buffer);
        assert (buffer != null);

        if (buffer.get() == 0) {
            this.startSignature = null;
        } else {
            this.startSignature = AbstractSignedMessage.readMessage(buffer);
        }

        // Zero marks a missing string and nothing is read for it; otherwise a UTF-16 string
        // follows.
        if (buffer.get() == 0) {
            this.text = null;
        } else {
            this.text = BufferCodec.readUtf16String(buffer);
        }

        if (buffer.get() == 0) {
            this.endSignature = null;
        } else {
            this.endSignature = AbstractSignedMessage.readMessage(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {

        super.toBytes(buffer);
        assert (buffer != null);

        if (this.startSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.startSignature.toBytes(buffer);
        }

        if (this.text == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(this.text, buffer);
        }

        // The end signature comes last, after the text, mirroring the buffer constructor's final
        // read.
        if (this.endSignature == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            this.endSignature.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        String base = super.toString();
        String out = base + "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
        out = out + "\t\tstring1: " + this.text + "\n";
        out = out + "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
        return out;
    }
}
