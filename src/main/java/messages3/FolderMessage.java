/*
 * Type-58 message whose byte form, after the superclass's part, is three optional fields in fixed
 * order: a signed start message, a BufferCodec string and a signed end message, each guarded by a
 * presence byte. Reading and writing follow the same order, so a null field takes one byte and the
 * fields after it keep their relative order. onDisconnect, from DisconnectListener, replaces the
 * folder field with a fresh SubscriptionMessage, and that field is not serialized.
 */
package messages3;

import app.identity.rpc.DisconnectListener;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class FolderMessage extends AbstractMessage implements
        DisconnectListener {
    private String text;

    private AbstractSignedMessage signatureStart;

    private AbstractSignedMessage signatureEnd;

    private SubscriptionMessage folder;

    @Override
    public byte getType() {
        return 58;
    }

    public void onDisconnect() {
        folder = new SubscriptionMessage();
    }

    @Override
    public PartitioningKey getPartitioningKey() {
        throw new NotPossibleException();
    }

    public FolderMessage(ByteBuffer in) {
        super(in);
        assert in != null;
        // Each presence check consumes its byte even when the field is null; skipping it would
        // make the following field read from the wrong offset.
        if (in.get() == 0) {
            signatureStart = null;
        } else {
            signatureStart = AbstractSignedMessage.readMessage(in);
        }
        if (in.get() == 0) {
            text = null;
        } else {
            text = BufferCodec.readUtf16String(in);
        }
        if (in.get() == 0) {
            signatureEnd = null;
        } else {
            signatureEnd = AbstractSignedMessage.readMessage(in);
        }
    }

    @Override
    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
        // Example: with start and end null and the text set, the output is 0, then 1, then the
        // text as written by BufferCodec, then 0.
        if (signatureStart == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            signatureStart.toBytes(out);
        }
        if (text == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            BufferCodec.writeUtf16String(text, out);
        }
        if (signatureEnd == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            signatureEnd.toBytes(out);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\taaaSignatureStartMarker: " + signatureStart + "\n";
        result += "\t\tstring1: " + text + "\n";
        result += "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
        return result;
    }

}
