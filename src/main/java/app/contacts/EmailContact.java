/*
 * Models an email contact holding one address string, built either from a string with optional
 * validation or from a buffer after the base Message fields, and written back in that order under
 * type code 1.
 */
package app.contacts;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import services.ServiceLocator;

import java.nio.ByteBuffer;

public class EmailContact extends Message {
    private String email;
    private String defaultValue = "";

    public EmailContact(String email, boolean validate) throws FeedbackException {
        this.email = email;
        // With validate set, an address that FormatUtils calls invalid, or disposable unless
        // isPlatoUser holds, is refused with a localized FeedbackException; without it any string
        // is stored as given.
        if (validate && (!FormatUtils.isValidEmail(email)
                || FormatUtils.isDisposableEmail(email) && !isPlatoUser())) {
            throw new FeedbackException(Messages.getString("Error.ShareDialog.NoValidEmail", email));
        }
    }

    /**
     * True only when the current user's name is exactly Plato; having no logged-in user counts as
     * false.
     */
    public static boolean isPlatoUser() {
        try {
            return ServiceLocator.getInstance().getCurrentUser().getName().equals("Plato");
        } catch (NotLoggedInException e) {
            return false;
        }
    }

    public EmailContact(ByteBuffer buffer) {
        super(buffer);
        email = BufferCodec.readUtf16String(buffer);
    }

    @Override
    public String getIdentifier() {
        return email;
    }

    @Override
    public byte getType() {
        return 1;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);

        BufferCodec.writeUtf16String(email, buffer);
    }

    public static EmailContact readEmail(ByteBuffer buffer) {
        // Casts whatever Message.parse returns, so a buffer holding another contact type throws
        // ClassCastException.
        return (EmailContact) Message.parse(buffer);
    }

}
