/*
 * Base for app messages, adding a numeric reference and an optional sender key to
 * protocol.codec.Message. Encoding writes the parent's bytes, then the reference, then a presence
 * byte and, when a sender is set, the sender's key; the buffer constructor reads them back in the
 * same order. Unless a caller supplies a reference, it comes from a static counter shared by every
 * subclass, and parse hands decoding to MessageFactory.
 */
package app.message2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public abstract class Message extends protocol.codec.Message implements Cloneable {

    /**
     * Next reference for the no-argument constructor and for clone; it starts at 23 and grows by
     * one with each use.
     */
    private static int nextReference = 23;

	private int reference;
	private ElementKey sender;

    protected Message() {
		this(nextReference++);
	}

    protected Message(int reference) {
        super();
        this.reference = reference;
    }

    protected void setSender(ElementKey sender) {
        this.sender = sender;
    }

    @Override
    public byte getInvalidType() {
        return 1;
    }

	public ElementKey getSender() {
        return sender;
    }
	public int getReference() {
		return reference;
	}

    public static Message parse(ByteBuffer input) {
        return MessageFactory.parseMessage(input);
    }

	// a clone gets a fresh reference
	@Override
    public Message clone() 
	{
		try {
			Message copy = (Message)super.clone();
			// Object.clone copies fields shallowly, so the copy shares the sender key but takes
			// its own new reference from the counter.
			copy.reference = nextReference++;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

    public Message(ByteBuffer input) {
        super(input);
        assert input != null;
        this.reference = BufferCodec.readIntValue(input);
        // Any nonzero presence byte means a sender key follows, while toBytes writes 1 when a
        // sender is present and 0 when it is null.
        if (input.get() == 0) {
            this.sender = null;
        } else {
            this.sender = ElementKey.createFromData(input);
        }
    }

    @Override
    public void toBytes(ByteBuffer output) {
        super.toBytes(output);
        assert output != null;
        BufferCodec.putInt(reference, output);
        if (sender == null) {
            output.put((byte) 0);
        } else {
            output.put((byte) 1);
            sender.toBytes(output);
        }
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\treference: " + reference + "\n";
        result += "\t\tsender: " + sender + "\n";
        return result;
    }
}
