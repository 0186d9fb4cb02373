/*
 * Holds one link from an owner key to an element key, together with the symmetric key info for
 * that element. It reads and writes the link as a marker byte followed by the owner key, the
 * element key and the key info. ElementMap keeps arrays of these per owner key and uses equals and
 * isCompatibleWith to decide which entry an add replaces.
 */
package app.element4;

import app.access.ElementBase;
import action.ElementActionBase;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import meta.element.MetaElement;

import java.nio.ByteBuffer;

/**
 * Attaches an element key and its key information to an owner key.
 */
public class ElementEntry extends ElementActionBase {

    private SymmetricKey keyInfo;
    private ElementKey elementKey;
    private ElementKey ownerKey;

    public ElementEntry(SymmetricKey keyInfo, ElementKey ownerKey, ElementKey elementKey) {
        this.keyInfo = keyInfo;
        this.elementKey = elementKey;
        this.ownerKey = ownerKey;
    }

    public ElementEntry(ByteBuffer from) {
        // The leading marker must be 1 to match toBytes, but it is only checked when assertions
        // are enabled; the field reads below must keep the toBytes order.
        byte marker = from.get();
        assert marker == 1;
        ownerKey = ElementKey.createFromData(from);
        elementKey = ElementKey.createFromData(from);
        keyInfo = SymmetricKey.readKey(from);

    }

    public ElementKey getOwnerKey() {
        return ownerKey;
    }

    public ElementKey getElementKey() {
        return elementKey;
    }

    public SymmetricKey getKeyInfo() {
        return keyInfo;
    }

    public static ElementEntry fromBuffer(ByteBuffer buffer) {
        return new ElementEntry(buffer);
    }

    public void toBytes(ByteBuffer to) {
        /* marker */to.put((byte) 1);
        ownerKey.toBytes(to);
        elementKey.toBytes(to);
        keyInfo.toBytes(to);
    }

    public void decryptInto(MetaElement element) throws ElementUndecryptableException {
        assert element.getKey().equals(elementKey);
        ((ElementBase) element).removeKeyRecord(getKeyInfo());
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares only the element key, so entries for the same element under different
        // owners or key info count as equal.
        ElementEntry other = (ElementEntry) obj;
        return elementKey.equals(other.elementKey);
    }

    public boolean isCompatibleWith(ElementEntry other) {
        // Compatible means same owner key, same element type, and a type that
        // ElementBase.isAccessType accepts; e.g. two entries of one access type under one owner
        // match even with different element keys.
        if (other.getOwnerKey().equals(getOwnerKey())) {
            byte type = getElementKey().getElementType();
            return type == other.getElementKey().getElementType() && ElementBase.isAccessType(type);
        }
        return false;
    }

}
