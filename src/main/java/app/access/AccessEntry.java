/*
 * Represents one grant of access to an element and applies it by unlocking a folder element, with
 * the final type byte choosing the kind. The constructors set the type and the fields that kind
 * uses. toBytes writes the type byte, the element key and, for type 1 only, the contact key and a
 * rights short; the ByteBuffer constructor and fromBuffer read that layout back. applyTo switches
 * on the type to call the matching unlock method on the folder. When a password clearance fails to
 * decrypt, applyTo enlists a SetKeyAccessTransaction at most once per entry and then rethrows.
 */
package app.access;

import app.element.FolderElement2;

import action.ElementAction;
import app.ops.SetKeyAccessTransaction;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import crypto2.PrivateKey;

import meta.element.MetaElement;

import java.nio.ByteBuffer;

/**
 * Grants access to one element: to a contact with given rights (type 1),
 * publicly (type 2) or through a password clearance key (type 3).
 */
public class AccessEntry implements ElementAction, Cloneable {

    /**
     * Fixed at construction; it decides which other fields applyTo, equals and toBytes use.
     */
    private final byte type;
    /**
     * Only set and serialized for type 1; the other kinds keep 0.
     */
    private short rights;
    private ElementKey elementKey;
    private SymmetricKey clearanceKey;
    private PrivateKey contact;
    // set once a key access transaction was started after a decryption failure
    private boolean retryDone;

    public AccessEntry(final ElementKey elementKey, final PrivateKey contact, final short rights) {
        this.type = 1;
        this.elementKey = elementKey;
        this.contact = contact;
        this.rights = rights;
    }

    public AccessEntry(final ElementKey elementKey, final SymmetricKey clearanceKey) {
        this.type = 3;
        this.elementKey = elementKey;
        this.clearanceKey = clearanceKey;
    }

    public AccessEntry(final ElementKey elementKey) {
        this.type = 2;
        this.elementKey = elementKey;
    }

    /**
     * Reads fields in the order toBytes writes them; types 2 and 3 carry only the element key, so
     * contact and clearanceKey stay null after reading.
     */
    public AccessEntry(final ByteBuffer buffer) {
        type = buffer.get();
        elementKey = ElementKey.createFromData(buffer);
        if (type == 1) {
            contact = PrivateKey.fromBuffer(buffer);
            rights = buffer.getShort();
        }
    }

    public boolean isPublic() {
        return type == 2;
    }

    public short getRights() {
        return rights;
    }

    public void setContact(final PrivateKey newContact) {
        contact = newContact;
    }

    public PrivateKey getContact() {
        return contact;
    }

    /** Key of a password clearance (type 3); null for the other kinds */
    public SymmetricKey getClearanceKey() {
        return clearanceKey;
    }

    public ElementKey getElementKey() {
        return elementKey;
    }

    /**
     * equals is called on the argument, so a null key raises NullPointerException.
     */
    public boolean matchesKey(final ElementKey key) {
        return key.equals(getElementKey());
    }

    public void applyTo(final MetaElement anElement) throws ElementUndecryptableException {
        // The cast limits applyTo to FolderElement2 instances; any other MetaElement raises
        // ClassCastException.
        final FolderElement2 folder = (FolderElement2) anElement;

        // A type byte other than 1, 2 or 3, for example one read from a buffer, matches no case
        // and applyTo does nothing.
        switch (type) {
            case 1:
                folder.unlockWithPrivateKey(getContact());
                break;
            case 2:
                folder.unlockPublic();
                break;
            case 3:
                try {
                    folder.applyPasswordKey(clearanceKey);
                } catch (ElementUndecryptableException deEx) {
                    // retryDone keeps a second transaction from being enlisted when the same entry
                    // fails again; it stays false if the user is not logged in, so a later call
                    // tries again.
                    if (!retryDone) {
                        try {
                            // enlist throws NotLoggedInException without declaring it.
                            if (false) {
                                throw (NotLoggedInException) null;
                            }
                            new SetKeyAccessTransaction(folder, clearanceKey).enlist();

                            retryDone = true;
                        } catch (NotLoggedInException nliex) {
                        }
                    }

                    // The decryption failure is rethrown whether or not the transaction was
                    // enlisted, so the caller still sees this attempt fail.
                    throw deEx;
                }
                break;
        }
    }

    /**
     * Object.clone makes a shallow copy: the clone shares elementKey, contact and clearanceKey and
     * copies the current retryDone flag.
     */
    public AccessEntry clone() {
        try {
            return (AccessEntry) super.clone();
        } catch (CloneNotSupportedException cloneEx) {
            throw new ApplicationRuntimeException(cloneEx);
        }
    }

    /**
     * rights and retryDone are not compared, so two type 1 entries that differ only in rights are
     * equal; contact and clearanceKey match when both are null or when they are equal.
     */
    public boolean equals(final Object other) {
        if (other instanceof AccessEntry) {
            final AccessEntry otherEntry = (AccessEntry) other;

            return otherEntry.elementKey.equals(elementKey) &&
                    otherEntry.type == type &&
                    ((otherEntry.contact == contact) || (contact != null && contact.equals(otherEntry.contact))) &&
                    ((otherEntry.clearanceKey == clearanceKey) || (clearanceKey != null && clearanceKey.equals(otherEntry.clearanceKey)));
        } else
            return false;
    }

    /**
     * For type 1 the contact must be non-null, because its toBytes is called directly.
     */
    public void toBytes(final ByteBuffer buffer) {
        buffer.put(type);
        elementKey.toBytes(buffer);
        if (type == 1) {
            contact.toBytes(buffer);
            buffer.putShort(rights);
        }
    }

    public static AccessEntry fromBuffer(final ByteBuffer buffer) {
        return new AccessEntry(buffer);
    }
}
