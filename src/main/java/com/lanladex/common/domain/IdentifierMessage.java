/*
 * Carries one optional identifier string as serialized message type 2600, written and read as a
 * tagged block.
 */
package com.lanladex.common.domain;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class IdentifierMessage extends SerialObject {
    private String identifier;

    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    public short getType() {
        return 2600;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int startPos = super.getBodySize(buffer);
        byte blocks = 0;
        // write flag byte
        int flagsPos = reserveByte(buffer);

        // write block 'identifier'
        if (this.identifier != null) {
            blocks++;
            // The block is written only when identifier is non-null; its length field is reserved
            // under the block's tag before the UTF-16 text is written and is patched once the size
            // is known.
            int resPos = reserveLengthField(buffer, +100049392);
            BufferCodec.writeUtf16String(identifier, buffer);
            patchLength(buffer, resPos);
        }

        writeBlocks(buffer, blocks, flagsPos, startPos);
        return startPos + 1;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int startPos = super.getSizeHint(buffer);
        // Reads the block count, then each block's length and tag; the identifier tag fills the
        // field, and any other tag is passed to addBlock before readBlock finishes the block from
        // position m.
        byte blocks = buffer.get();
        for (int i = 0; i < blocks; i++) {
            int uid_len = BufferCodec.readSerialized(buffer);
            int uid = buffer.getInt();
            int m = buffer.position();
            switch (uid) {
                case +100049392:
                    this.identifier = BufferCodec.readUtf16String(buffer);
                    break;
                default:
                    addBlock(buffer, uid_len, uid, startPos);
                    break;
            }
            readBlock(buffer, m, uid_len, uid);
        }
        return startPos + 1;
    }

    @Override
    public String toString() {
        // Returns null when no identifier block was read.
        return getIdentifier();
    }
}
