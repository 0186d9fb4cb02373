package app.message2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import java.nio.ByteBuffer;

/**
 * Acknowledgement with no fields beyond the recipient. Its type 0xA2 decodes as case -94.
 */
public class AckMessage extends RecipientMessage {

    /**
     * Creates an acknowledgement sent from the local user.
     * 
     * @param recipientKey
     *            The recipient key of this message.
     */
    public AckMessage(ElementKey recipientKey) throws NotLoggedInException {
        // The sender is the local user's first key.
        super(recipientKey);
    }
    
    @Override
	public byte getType() {
		return (byte) 0xA2;
	}

	public AckMessage(ByteBuffer input) {
		// Everything is read by RecipientMessage; no further bytes follow.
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
