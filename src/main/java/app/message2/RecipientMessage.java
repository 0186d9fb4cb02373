/*
 * Base for messages addressed to a single recipient key, which is added after the Message fields.
 * The key is written without a presence byte, so it must be non-null when encoding. The buffer
 * constructor always reads one.
 */
package app.message2;

import services.ServiceLocator;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import java.nio.ByteBuffer;

public abstract class RecipientMessage extends Message {

    private ElementKey recipientKey;

    public RecipientMessage(ElementKey recipient) throws NotLoggedInException {
        // The sender defaults to the local user's key, so a user must be logged in when this
        // constructor runs.
        this(recipient, ServiceLocator.getAccount().getAccountKey());
    }

    public RecipientMessage(ElementKey recipient, ElementKey sender) {
        // super() takes the next reference from the shared counter in Message.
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
        // Read after Message's reference and sender, the same order in which toBytes writes them.
        this.recipientKey = ElementKey.createFromData(input);
    }

    @Override
    public void toBytes(ByteBuffer output) {
        super.toBytes(output);
        assert output != null;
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
