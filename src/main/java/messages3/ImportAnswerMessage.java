/*
 * Type-87 protocol message that carries one optional ParameterMapPacket and hands it to a
 * ReplyListener's onReply when dispatched. The packet follows the superclass's part behind a
 * presence byte.
 */
package messages3;

import app.identity.rpc.ParameterMapPacket;
import app.identity.rpc.ReplyListener;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ImportAnswerMessage extends ProtocolMessage {
    private ParameterMapPacket importAnswer;

    /**
     * Sending side: the packet is stored as given, and null is allowed and encoded as a single 0
     * byte.
     */
    public ImportAnswerMessage(ParameterMapPacket importAnswer) {
        this.importAnswer = importAnswer;
    }

    @Override
    public void dispatch(Object proxy) {
        ((ReplyListener) proxy).onReply(importAnswer);
    }

    @Override
    public byte getType() {
        return 87;
    }

    public ImportAnswerMessage(ByteBuffer in) {
        super(in);
        assert in != null;
        if (in.get() == 0) {
            importAnswer = null;
        } else {
            // Decoding goes through the shared ObjectSerializer and a cast, while encoding calls
            // the packet's own toBytes.
            importAnswer = (ParameterMapPacket) ObjectSerializer.INSTANCE.getSerializationManager()
                    .readFrom(in);
        }
    }

    @Override
    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
        if (importAnswer == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            importAnswer.toBytes(out);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\timportanswer0: " + importAnswer + "\n";
        return result;
    }

}
