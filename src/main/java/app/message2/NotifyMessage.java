/*
 * A RecipientMessage with no fields of its own, so its encoding is exactly the RecipientMessage
 * bytes under type byte 0xA1.
 */
package app.message2;

import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

public class NotifyMessage extends RecipientMessage {
    public NotifyMessage(ElementKey sender, ElementKey recipientKey) {
        // Takes the sender first but passes the recipient first, which is the order that
        // RecipientMessage(recipient, sender) expects.
        super(recipientKey, sender);
    }
    
    @Override
    public byte getType() {
        return (byte) 0xA1;
    }
    
    public NotifyMessage(ByteBuffer input) {
        super(input);
        assert input != null;
    }
    @Override
    public void toBytes(ByteBuffer output) {
        super.toBytes(output);
        assert output != null;
    }
    @Override
    public String toString() {
        return super.toString();
    }
}
