/*
 * A message whose only field of its own is a delivered flag. The flag is serialized after the
 * fields that Message writes. When the message is built locally, the flag is true exactly when a
 * sender key is given; when it is decoded, the flag is read from its own byte, separately from the
 * decoded sender.
 */
package app.message2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class DeliveryMessage extends Message {
	private boolean delivered;
    /**
     * Uses the caller's reference instead of taking the next value from the shared counter in
     * Message.
     */
    public DeliveryMessage(int senderReference, ElementKey signature){
    	super(senderReference);
		this.setSender(signature);
		// The caller passes a key only when the message reached the logged-in user it was for.
		delivered = signature != null;
    }
    public boolean hasSender() {
        if (getSender() != null) {
            return true;

        }
        return false;
    }
    @Override
    public byte getType() {
        return (byte) 0x9E;
    }
    public DeliveryMessage(ByteBuffer input) {
        super(input);
        assert input!=null;
        // Read last, right after the Message fields, which is the order toBytes writes them in.
        delivered = BufferCodec.readBoolean(input);
    }
    @Override
    public void toBytes(ByteBuffer output) {
        super.toBytes(output);
        assert output!=null;
        BufferCodec.putBoolean(delivered, output);
    }
    @Override
	public String toString() {
        String result = super.toString();
        result += "\t\tdelivered: " + delivered + "\n";
        return result;
    }
}
