/*
 * Carries two names, a comment and two element keys, and serialises them to a ByteBuffer and back.
 * On dispatch it passes all five to a RegistrationListener's onRegistered. KeyTransferPrepMessage
 * builds one of these from its own onRegistered callback. Each value is written as a 0/1 presence
 * byte followed, when present, by its data: keys through ElementKey, strings as UTF-16 through
 * BufferCodec.
 */
package messages3;

import app.identity.rpc.RegistrationListener;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class KeyTransferMessage extends ProtocolMessage {

    private String sourceName;
    private String targetName;
    private String comment;
    private ElementKey sourceKey;
    private ElementKey targetKey;

    public KeyTransferMessage(String sourceName, String targetName, String comment,
                              ElementKey sourceKey,
                              ElementKey targetKey) {
        this.sourceName = sourceName;
        this.targetName = targetName;
        this.comment = comment;
        this.sourceKey = sourceKey;
        this.targetKey = targetKey;
    }

    @Override
    public void dispatch(Object r) {
        // onRegistered receives the values in constructor order, which differs from the order they
        // have in the bytes.
        RegistrationListener rpcResult = (RegistrationListener) r;
        rpcResult.onRegistered(sourceName, targetName, comment, sourceKey, targetKey);
    }

    @Override
    public byte getType() {
        return 23;
    }

    public KeyTransferMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        // Reads in the same order toBytes writes: source key, target key, source name, target
        // name, comment. Reordering either side shifts every later field.
        if (buffer.get() == 0) {
            sourceKey = null;
        } else {
            sourceKey = ElementKey.createFromData(buffer);
        }
        if (buffer.get() == 0) {
            targetKey = null;
        } else {
            targetKey = ElementKey.createFromData(buffer);
        }
        if (buffer.get() == 0) {
            sourceName = null;
        } else {
            sourceName = BufferCodec.readUtf16String(buffer);
        }
        if (buffer.get() == 0) {
            targetName = null;
        } else {
            targetName = BufferCodec.readUtf16String(buffer);
        }
        if (buffer.get() == 0) {
            comment = null;
        } else {
            comment = BufferCodec.readUtf16String(buffer);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        // Worked example: sourceKey null and every other field set gives 0, 1, target key, 1,
        // source name, 1, target name, 1, comment. A null field costs exactly one byte.
        if (sourceKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            sourceKey.toBytes(buffer);
        }
        if (targetKey == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            targetKey.toBytes(buffer);
        }
        if (sourceName == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(sourceName, buffer);
        }
        if (targetName == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(targetName, buffer);
        }
        if (comment == null) {
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
            BufferCodec.writeUtf16String(comment, buffer);
        }
    }

    @Override
    public String toString() {
        String buffer = super.toString();
        buffer += "\t\telementkey3: " + sourceKey + "\n";
        buffer += "\t\telementkey4: " + targetKey + "\n";
        buffer += "\t\tstring0: " + sourceName + "\n";
        buffer += "\t\tstring1: " + targetName + "\n";
        buffer += "\t\tstring2: " + comment + "\n";
        return buffer;
    }
}
