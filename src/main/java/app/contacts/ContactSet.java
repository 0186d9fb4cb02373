/*
 * Holds an ordered array of Message contacts with lookup by type, filtering, merging and a
 * versioned binary form. A set is built from an email and user id, from a message list with nulls
 * stripped, or from a buffer laid out as one version byte, an int count, then each message as
 * Message.parse reads it; toBytes writes that same layout back. Equality ignores order but needs
 * equal lengths.
 */
package app.contacts;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.ArrayUtil;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ContactSet implements Cloneable {
    private Message[] contacts;

    public ContactSet(String email, String userId) {
        // Sizes the array to the number of non-empty arguments, e.g. email "a@b" with a null
        // userId gives a one-slot array holding only the EmailContact.
        int count = email == null || email.length() == 0 ? 0 : 1;
        count = userId == null || userId.length() <= 0 ? count : count + 1;
        contacts = new Message[count];
        int index = 0;

        if (email != null && email.length() > 0) {
            try {
                contacts[index++] = new EmailContact(email, false);
            } catch (FeedbackException e) {
            }
        }

        if (userId != null && userId.length() > 0) {
            contacts[index++] = new NamedContact(userId);
        }
    }

    public ContactSet(Message... contacts) {
        // Each null is cut out and i stepped back one so the element that slid into slot i is
        // checked too; e.g. (a, null, null, b) ends as (a, b).
        for (int i = 0; i < contacts.length; i++) {
            if (contacts[i] == null) {
                contacts = ArrayUtil.removeAt(contacts, i,
                        new Message[contacts.length - 1]);
                i--;
            }
        }
        this.contacts = contacts;
    }

    public ContactSet(ByteBuffer buffer) {
        byte version = buffer.get();
        // Checked only when assertions are enabled; otherwise any version byte is accepted and
        // reading carries on.
        assert version == 1;
        int size = buffer.getInt();
        // Bounds the count by the bytes left before allocating, so a corrupt or negative count
        // throws BufferUnderflowException instead of sizing the array from it.
        if (size < 0 || size > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        contacts = new Message[size];
        for (int i = 0; i < contacts.length; i++) {
            Message contact = Message.parse(buffer);
            // Entries for which Message.parse returns null are dropped and i stepped back, so the
            // shrunk array is still filled from index i onward.
            if (contact == null) {
                contacts = ArrayUtil.removeAt(contacts, i,
                        new Message[contacts.length - 1]);
                i--;
            }
            else {
                contacts[i] = contact;
            }
        }
    }

    /**
     * Keeps, in their existing order, each contact whose containsType accepts the given types,
     * growing the result by one append per match.
     */
    public ContactSet filter(byte[] types) {
        Message[] list = new Message[0];
        for (Message contact : contacts) {
            if (contact.containsType(types)) {
                list = ArrayUtil.append(list, contact, new Message[list.length + 1]);
            }
        }
        return new ContactSet(list);
    }

    /**
     * Puts the contact at the front; an equal one already present is removed first, so adding B to
     * (A, B) gives (B, A) rather than a duplicate. Null is ignored.
     */
    public void add(Message contact) {
        if (contact != null) {
            if (ArrayUtil.contains(contacts, contact)) {
                contacts = ArrayUtil.removeElement(contacts, contact, new Message[contacts.length - 1]);
            }
            contacts = (Message[]) ArrayUtil.insertAtIndex(contacts, 0, contact, new Message[contacts.length + 1]);
        }
    }

    /**
     * Appends each address as an unvalidated EmailContact at the end, skipping ones already
     * present; a FeedbackException is rethrown as an unchecked ApplicationRuntimeException.
     */
    public void addEmails(String... emails) {
        if (emails != null) {
            for (String email : emails) {
                try {
                    EmailContact emailContact = new EmailContact(email, false);
                    if (!ArrayUtil.contains(contacts, emailContact)) {
                        contacts = ArrayUtil.append(contacts, emailContact, new Message[contacts.length + 1]);
                    }
                } catch (FeedbackException e) {
                    throw new ApplicationRuntimeException(e);
                }
            }
        }
    }

    /**
     * True as soon as any contact here equals one in test; an empty set never intersects.
     */
    public boolean intersects(ContactSet test) {
        for (Message message : contacts) {
            if (test.contains(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type codes come out in the same order as the contacts array.
     */
    public byte[] getTypes() {
        byte[] types = new byte[contacts.length];
        for (int i = 0; i < contacts.length; i++) {
            types[i] = contacts[i].getType();
        }
        return types;
    }

    /**
     * Returns a copy of the array, so callers cannot reorder or resize the set, though the Message
     * objects themselves are shared.
     */
    public Message[] getContacts() {
        return contacts.clone();
    }

    /**
     * First contact whose type matches, or null when none does.
     */
    public Message getByType(byte type) {
        for (Message contact : contacts) {
            if (contact.getType() == type) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Calls test.equals on each owned contact, so test itself must not be null.
     */
    private boolean contains(Message test) {
        for (Message owned : contacts) {
            if (test.equals(owned)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shallow copy: the clone starts out pointing at the same contacts array.
     */
    @Override
    public ContactSet clone() {
        try {
            return (ContactSet) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return "ContactSet with "
                + contacts.length
                + " contacts. First is "
                + (contacts.length == 0 ? null : contacts[0]);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ContactSet)) {
            return false;
        }
        ContactSet otherSet = (ContactSet) other;
        if (otherSet.contacts.length == contacts.length) {
            for (Message contact : contacts) {
                if (!otherSet.contains(contact)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void toBytes(ByteBuffer buffer) {
        // Mirrors the buffer constructor: version byte 1, the count, then each message in array
        // order.
        buffer.put((byte) 1);
        buffer.putInt(contacts.length);
        for (Message message : contacts) {
            message.toBytes(buffer);
        }
    }

    public static ContactSet fromBytes(ByteBuffer buffer) {
        return new ContactSet(buffer);
    }
}
