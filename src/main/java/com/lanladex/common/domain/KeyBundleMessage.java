/*
 * Serializes message type 2601 holding an optional list of element keys, an optional nested
 * IdentifierMessage and an optional single element key. getBodySize writes each non-null field as
 * a tagged block with a patched length field. getSizeHint reads blocks back by tag into the same
 * fields. A field only comes back when the tag constants in the two methods match.
 */
package com.lanladex.common.domain;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public class KeyBundleMessage extends SerialObject {
    private ArrayList keys;
    private IdentifierMessage identifierMessage;
    private ElementKey elementKey;

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int startPos = super.getBodySize(buffer);
        byte blocks = 0;
        // write flag byte
        int flagsPos = reserveByte(buffer);

        // write block 'keys'
        if (this.keys != null) {
            blocks++;
            // Writes the key count, then nine bytes per key through ElementKey.toBytes.
            int resPos = reserveLengthField(buffer, -370932269);
            int i = keys.size();
            BufferCodec.putVarInt(i, buffer);
            for (Iterator localIterator = keys.iterator(); localIterator.hasNext();) {
                ElementKey tmp = (ElementKey) localIterator.next();
                tmp.toBytes(buffer);
                i--;
            }
            // Checks that the iterator yielded exactly size() keys.
            assert i == 0;
            patchLength(buffer, resPos);
        }
        // write block 'identifierMessage'
        if (this.identifierMessage != null) {
            blocks++;
            int resPos = reserveLengthField(buffer, +3059181);
            // The nested message writes itself. On read it is rebuilt through the shared
            // serialization manager and cast, so any other object in this block throws
            // ClassCastException.
            identifierMessage.toBytes(buffer);
            patchLength(buffer, resPos);
        }
        // write block 'elementKey'
        if (this.elementKey != null) {
            blocks++;
            int resPos = reserveLengthField(buffer, +106164915);
            elementKey.toBytes(buffer);
            patchLength(buffer, resPos);
        }

        writeBlocks(buffer, blocks, flagsPos, startPos);
        return startPos + 1;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int startPos = super.getSizeHint(buffer);
        byte blocks = buffer.get();
        for (int i = 0; i < blocks; i++) {
            int uid_len = BufferCodec.readSerialized(buffer);
            int uid = buffer.getInt();
            int m = buffer.position();
            switch (uid) {
                case -370932269:
                    int keysLen = BufferCodec.readCompactInt(buffer);
                    // A new list replaces any earlier one, so if the keys block appears twice only
                    // the last is kept.
                    this.keys = new ArrayList();
                    for (int j = 0; j < keysLen; j++) {
                        this.keys.add(ElementKey.createFromData(buffer));
                    }
                    break;
                case +3059181:
                    this.identifierMessage = (IdentifierMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
                    break;
                case 106164915:
                    this.elementKey = ElementKey.createFromData(buffer);
                    break;
                default:
                    // Unknown tags go to addBlock instead of failing the read.
                    addBlock(buffer, uid_len, uid, startPos);
                    break;
            }
            readBlock(buffer, m, uid_len, uid);
        }
        return startPos + 1;
    }

    @Override
    public short getType() {
        return 2601;
    }
}
