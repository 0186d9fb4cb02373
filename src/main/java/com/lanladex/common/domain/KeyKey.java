/*
 * Pairs a user key with an element key, serialized as two nine-byte element keys with the user
 * first. For types in SELF_OWNED_TYPES the element is its own user: the constructor replaces any
 * passed user with the element. The identifier text is the two bracketed keys joined by a hyphen,
 * and createFromIdentifierString reads it back.
 */
package com.lanladex.common.domain;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.StringTokenizer;

public class KeyKey implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final ElementKey MIN_KEY = new ElementKey(0,0, Byte.MIN_VALUE);
    public static final ElementKey MAX_KEY = new ElementKey(0,0, Byte.MAX_VALUE);
    /**
     * Eighteen bytes: the user key, then the element key, as toBytes writes them.
     */
    public static final int LEN = ElementKey.LEN * 2;  
    public static final KeyKey NULL = new KeyKey(ElementKey.NULL, ElementKey.NULL); 
    public static final KeyKey WORLD = new KeyKey(ElementKey.WORLD, ElementKey.WORLD); 

    public ElementKey elem;
    public ElementKey user;

    public KeyKey(ElementKey user, ElementKey elem) {
        assert elem != null : user;
        // Any user passed for a self-owned element is ignored, so the pair for such an element
        // never depends on the user argument.
        if (elem.isOfTypes(ElementTypeGroups.SELF_OWNED_TYPES)) {
            user = elem;
        } else {
            assert user != null : elem;
        }
        assert elem != null;
        this.elem = elem;
        this.user = user;
    }

    public KeyKey(ElementKey e) {
        assert (e.isOfTypes(ElementTypeGroups.SELF_OWNED_TYPES));
        elem = e;
        user = e;
    }

    public ElementKey getElem() {
        return elem;
    }

    public ElementKey getUser() {
        return user;
    }

    public static KeyKey createFromData(ByteBuffer buffer) {
    	// Java evaluates arguments left to right, so the first key read becomes the user and the
    	// second the element, matching toBytes.
    	return new KeyKey(ElementKey.createFromData(buffer), ElementKey.createFromData(buffer));
    }
    
	public void toBytes(ByteBuffer buffer) {
	    user.toBytes(buffer);
	    elem.toBytes(buffer);
	}

	 @Override
    public int hashCode() {
        // Hashes only the element, so pairs with the same element and different users collide;
        // equals still compares both keys.
        return elem.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KeyKey)) return false;
        KeyKey other = (KeyKey) obj;
        return user.equals(other.user) && elem.equals(other.elem);

    }

    @Override
    public String toString() {
        return toIdentifierString();
    }

	public byte getElementType() {
	    return elem.getElementType();
	}
	
	public long toLong() {
	    // Packs only the element key; the user and the element type are lost.
	    return elem.toLong();
	}
	
	public static KeyKey createFromString(String keyKeyString) {
	    StringTokenizer st = new StringTokenizer(keyKeyString, "-[], :;(){}");
	    ElementKey elem = new ElementKey(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Byte.parseByte(st.nextToken()));
	    ElementKey user = new ElementKey(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Byte.parseByte(st.nextToken()));
	    return new KeyKey(elem, user);
    }

    public static KeyKey createFromIdentifierString(String text) {
        // Splits at the "]-[" between the two keys: in "[1,-9,34]-[1,-9,34]" userEnd is 8, which
        // gives "[1,-9,34]" on each side. If the separator is missing or either half fails to
        // parse, the result is null.
        int userEnd = text.indexOf("]-[");
        if (userEnd >= 0) {
            ElementKey user = ElementKey.createFromIdentifierString(text.substring(0, userEnd + 1));
            ElementKey elem = ElementKey.createFromIdentifierString(text.substring(userEnd + 2));
            if (user != null && elem != null) { return new KeyKey(user, elem); }
        }
        return null;
    }
	
	public static KeyKey mock() {
	    return new KeyKey(ElementKey.mock((byte) 11), ElementKey.mock((byte) 18));
	}

    public String toIdentifierString() {
        return new StringBuilder().append(user.toIdentifierString()).append("-").append(elem.toIdentifierString()).toString();
    }
    
    public static void main(String[] args) {
        System.out.println(WORLD.toIdentifierString());
        System.out.println(createFromIdentifierString("[1,-9,34]-[1,-9,34]"));
    }
}
