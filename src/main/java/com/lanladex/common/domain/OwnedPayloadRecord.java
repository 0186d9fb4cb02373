/*
 * Extends an element link with a payload file name, a parent key and an owner key, serialized
 * after the link's own bytes. The byte constructor and toBytes share one order: link data, a
 * marker byte of 1, payload, parent, owner. getLength must stay in step with that layout. The
 * owner also serves as the record id and the referenced key.
 */
package com.lanladex.common.domain;

import cipher.SymmetricKey;

import java.nio.ByteBuffer;

public class OwnedPayloadRecord extends ElementLink implements Cloneable {
    
    private FileName payload;
    
    private ElementKey parent;
    
    private ElementKey owner;

    public OwnedPayloadRecord(ElementKey primary, FileName payload, ElementKey parent, ElementLink e) {
        this(primary, payload, parent, e.getPrimaryKey(), e.getTargetKey(), e.getData());
    }
    
    
    public OwnedPayloadRecord(ElementKey primary, FileName payload, ElementKey parent, ElementKey targetKey, ElementKey linkOwner, SymmetricKey data) {
        super(targetKey, linkOwner, data);
        assert (payload != null);
        assert (parent != null);
        assert (primary != null);
        this.payload = payload;
        this.parent = parent;
        this.owner = primary;
    }

    protected OwnedPayloadRecord(ByteBuffer buffer) {
        super(buffer);
        byte type = buffer.get();
        assert type == 1;
        // The payload reader depends on the target key's type: node-name types are read as
        // NodeName, all others as FileName, which is why the link must be read by super first.
        if (getTargetKey().isOfTypes(ElementTypeGroups.NODE_NAME_TYPES)) {
            payload = NodeName.readName(buffer);
        } else {
            payload = FileName.read(buffer);
        }
        parent = ElementKey.createFromData(buffer);
        owner = ElementKey.createFromData(buffer);
    }

    @Override
    public int getLength() {
        int len = super.getLength();
        len = len + payload.serializedLength();
        // Two nine-byte keys for parent and owner, plus the one marker byte.
        len += ElementKey.LEN * 2 + 1;
        return len;
    }

    public ElementKey getParent() {
        return parent;
    }

    public FileName getPayload() {
        return payload;
    }

    public void setPayload(FileName payload) {
        assert (payload != null);
        this.payload = payload;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        buffer.put((byte) 1);
        payload.toBytes(buffer);
        parent.toBytes(buffer);
        owner.toBytes(buffer);
    }

    public static OwnedPayloadRecord fromBytes(ByteBuffer buffer) {
        return new OwnedPayloadRecord(buffer);
    }   
    
    @Override
	public OwnedPayloadRecord clone() {
		return (OwnedPayloadRecord) super.clone();
	}
	
	public ElementKey getOwner() {
		return owner;
	}

	/**
	 * The record is identified by its primary key.
	 */
	public ElementKey getRecordId() {
		// Returns the same key as getOwner and getReferencedKey.
		return owner;
	}
	
	@Override
	public ElementKey getReferencedKey() {
	    return owner;
	}
}
