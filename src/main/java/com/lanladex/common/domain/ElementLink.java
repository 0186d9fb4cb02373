/*
 * Models a link to a target element, with a type byte that records how the link's key material is
 * held. The constructors choose among four types from the keys they are given. The buffer
 * constructor and toBytes share one layout: the type byte, then the target key, then per type.
 * Type 1 adds the symmetric key and then the source key, type 2 adds only the source key, and
 * types 3 and 4 add nothing. Equality, hashing and ordering look only at the target key.
 */
package com.lanladex.common.domain;

import com.lanladex.common.exception.ApplicationRuntimeException;

import cipher.SymmetricKey;

import java.nio.ByteBuffer;

public class ElementLink implements Cloneable {
    /**
     * Holds one of the four constants below. It decides which of sourceKey and data are set and
     * what gets serialized.
     */
    private byte type;
    private ElementKey sourceKey;
    private ElementKey targetKey;
    private SymmetricKey data;

    private static final byte	plain             = 1;
    private static final byte	encryptedUserKey  = 2;
    private static final byte	encryptedHostKey  = 3;
    private static final byte	hostExactLink     = 4;

    /**
     * With no source key given, a target in exactLinkTypes or of element type 11 gets type 4, and
     * any other target gets type 3. In both cases sourceKey stays null.
     */
    public ElementLink(ElementKey targetKey) {
        assert targetKey != null;
        assert targetKey.isOfTypes(ElementTypeGroups.linkTargetTypes);
        this.targetKey = targetKey;
        type = !targetKey.isOfTypes(ElementTypeGroups.exactLinkTypes) && targetKey.getElementType() != 11 ? encryptedHostKey : hostExactLink;
    }

    public ElementLink(ElementKey sourceKey, ElementKey targetKey) {
        assert sourceKey != null;
        assert targetKey != null;
        assert (targetKey.isOfTypes(ElementTypeGroups.linkTargetTypes)) : targetKey;
        this.sourceKey = sourceKey;
        this.targetKey = targetKey;
        // A link from a key to itself is type 4; any other pair is type 2.
        type = sourceKey.equals(targetKey) ? hostExactLink : encryptedUserKey;
    }
    public ElementLink(ElementKey sourceKey, ElementKey targetKey, SymmetricKey data) {
        this(sourceKey, targetKey);
        this.sourceKey = sourceKey;
        this.targetKey = targetKey;
        // Data is kept only when the two-key constructor chose type 2, which then becomes type 1.
        // For a self-link (type 4) the data argument is dropped.
        if (data != null && type == encryptedUserKey) {
            type = plain;
            this.data = data;
        }
    }

    protected ElementLink(ByteBuffer buff) {
        type = buff.get();
        targetKey = ElementKey.createFromData(buff);
        // Type 1 falls through into the type 2 case, so its source key is read right after the
        // data, in the order toBytes writes it.
        switch (type) {
            case plain:
                data = SymmetricKey.readKey(buff);
                // weiter:
            case encryptedUserKey:
                sourceKey = ElementKey.createFromData(buff);
                break;
            case encryptedHostKey:
                break;
            case hostExactLink:
                // Type 4 writes no source key, so reading sets it to the target key.
                sourceKey = targetKey;
                break;
            default:
                throw new ApplicationRuntimeException("Unknown type: "
                    + type);
        }
    }

    public boolean isPublic() {
        if (type == plain || type == hostExactLink) {
            return true;
        } else {
            return false;
        }
    }

    public ElementKey getPrimaryKey() {
        // Type 3 has no source key. For type 4 the target is returned, which also covers links
        // built by the one-key constructor, where sourceKey is null.
        assert type != encryptedHostKey;
        return type == hostExactLink ? targetKey : sourceKey;
    }

    public ElementKey getTargetKey() {
        return targetKey;
    }

    public ElementKey getReferencedKey() {
        return targetKey;
    }

    public KeyKey getKeyPair() {
        return new KeyKey(getPrimaryKey(), getTargetKey());
    }
    public SymmetricKey getData() {
        return data;
    }
    public void toBytes(ByteBuffer buff) {
        buff.put(type);
        targetKey.toBytes(buff);
        // Type 1 falls through to write the source key after its data, and type 2 falls through to
        // the break.
        switch (type) {
            case plain:
                data.toBytes(buff);
            case encryptedUserKey:
                sourceKey.toBytes(buff);
            case encryptedHostKey:
                break;
            case hostExactLink:
                break;
            default:
                throw new ApplicationRuntimeException();
        }
    }

    public boolean equals(Object other) {
        if (other instanceof ElementLink) {
            return ((ElementLink) other).targetKey.equals(targetKey);
        } else {
            return false;
        }
    }

    public int compareTo(Object other) {
        if (other instanceof ElementLink) {
            // Calls compareTo on the other link's target with this link's target as the argument,
            // so sorting by this method runs opposite to the target keys' own order.
            return ((ElementLink) other).targetKey.compareTo(targetKey);
        } else {
            return -1;
        }
    }

    public int hashCode() {
        return targetKey.hashCode();
    }

    public static ElementLink read(ByteBuffer buff) {
        return new ElementLink(buff);
    }

    public static ElementLink fromBytes(ByteBuffer buff) {
        return new ElementLink(buff);
    }

    /**
     * Counts the same variable parts that toBytes writes. Type 1 adds the data's serialized length
     * and falls through to add ElementKey.LEN for the source key. Types 3 and 4 add nothing, and a
     * fixed 10 is added for every type.
     */
    public int getLength() {
        int l = 0;
        switch (type) {
        case plain:
            l += data.getSerializedLength();
        case encryptedUserKey:
            l += ElementKey.LEN;
        case encryptedHostKey:
            break;
        case hostExactLink:
            break;
        default:
            throw new ApplicationRuntimeException();
        }
        l += 10;
        return l;
    }

    public ElementLink clone() {
        try {
            // Object.clone copies the fields, so the clone shares the same key and data objects
            // with this link.
            return (ElementLink) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    public String toString() {
        return "Link[" + type + ", ik = " + targetKey + ", uk = " + sourceKey + "]";
    }
}
