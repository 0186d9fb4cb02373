package R;

import message.ReplyMessage;

import java.nio.ByteBuffer;

/**
 * Adds no fields. Its wire layout is exactly that of ReplyMessage.
 */
public abstract class BaseRequest extends ReplyMessage {
    /**
     * Constructor used for deserialization
     *
     * @param buffer The buffer to read from
     */
    public BaseRequest(ByteBuffer buffer) {
        super(buffer);
    }

    public BaseRequest() {
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
    }
}
