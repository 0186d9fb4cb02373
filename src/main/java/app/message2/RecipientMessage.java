package app.message2;

import services.ServiceLocator;

import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

/**
 * Adds a recipient key, which is written after the Message fields.
 */
public abstract class RecipientMessage extends Message {

    private ElementKey recipientKey;

    public RecipientMessage(ElementKey recipient) {
        // The sender defaults to the local user's first key, so a local user must be available
        // when this constructor runs.
        this(recipient, ServiceLocator.getInstance().getLocalUser().getFirstKey());
    }

    public RecipientMessage(ElementKey recipient, ElementKey sender) {
        super();
        this.recipientKey = recipient;
        setSender(sender);
    }

    public ElementKey getRecipientKey() {
        return recipientKey;
    }

    public RecipientMessage(ByteBuffer input) {
        super(input);
        assert input != null;
        this.recipientKey = ElementKey.createFromData(input);
    }

    @Override
    public void toBytes(ByteBuffer output) {
        super.toBytes(output);
        assert output != null;
        // The recipient is required on write, because the reader always expects a key here.
        assert recipientKey != null;
        recipientKey.toBytes(output);
    }

    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\trecipientKey: " + recipientKey + "\n";
        return result;
    }

}
