/*
 * Pointer to one chunk: its hash and type, plus the key pair it was found under. It is written
 * with a leading version byte.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import chunk.Chunk;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;

import java.nio.ByteBuffer;

public class TargetReference {
    
    public HashKey hash;
    public byte type;
    public KeyKey keyKey;
    
    
    public TargetReference(Chunk chunk, KeyKey keyKey) {
        this.hash = chunk.getHashKey();
        this.type = chunk.getType();
        this.keyKey = keyKey;
        assert keyKey.elem.isOfType((byte) 18);
    }
    
    
    public TargetReference(ByteBuffer buffer) {
        byte version = buffer.get();
        // A version 1 record holds only an element key, which is paired here with
        // ElementKey.NULL_USER1. A version 2 record holds the full key pair.
        assert version == 1 || version == 2;
        
        type = buffer.get();
        hash = HashKey.createFromData(buffer);

        if (version == 1) {
            keyKey = new KeyKey(ElementKey.NULL_USER1, ElementKey.createFromData(buffer));
        } else {
            keyKey = KeyKey.createFromData(buffer);
        }
    }
    
    
    public static TargetReference readFrom(ByteBuffer buffer) {
        return new TargetReference(buffer);
    }

    
    public void toBytes(ByteBuffer buffer) {
        // Always writes version 2, so a record read in version 1 form is written back in version 2
        // form.
        buffer.put((byte) 2);
        buffer.put(type);
        hash.toBytes(buffer);
        keyKey.toBytes(buffer);
    }
    
}
