/*
 * Serialized form of one relation record, written and read as tagged blocks. getBodySize writes a
 * count byte, then each non-null field as a block with a length field and an int type ID. It
 * patches each length after the payload and fills in the count at the end. getSizeHint reads the
 * same layout back into the fields. Both return the base size plus one.
 */
package com.lanladex.domain.identity.relation;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class RelationData extends SerialObject {

    private ElementKey user;

    private ElementKey groupKey;
    private ElementKey targetKey;

    private String message;

    private ERelationStatus status;

    private ERelationStatus otherStatus;

    @Override
    public short getType() {
        return 314;
    }

    @Override
    public int getSizeHint(ByteBuffer data) {
        // Layout read here: one count byte, then per block a length, an int type ID and the
        // payload.
        int size = super.getSizeHint(data);

        int blocks = data.get();
        // Blocks are tagged, so their order does not matter and fields with no block keep their
        // current value, for example null.
        for (int i = 0; i < blocks; i++) {
            int blockLength = BufferCodec.readLength(data);
            int typeID = data.getInt();

            int pos = data.position();
            switch (typeID) {
            case -1171161061:
                groupKey = ElementKey.createFromData(data);
                break;
            case -596202062:
                otherStatus = ERelationStatus.createFromData(data);
                break;
            case 3526510:
                targetKey = ElementKey.createFromData(data);
                break;
            case 3599307:
                user = ElementKey.createFromData(data);
                break;
            case 954925063:
                message = BufferCodec.readUtf16String(data);
                break;
            case 1523380473:
                status = ERelationStatus.createFromData(data);
                break;
            default:
                // An unknown type ID goes to addBlock, so blocks this class does not know are not
                // lost.
                addBlock(data, blockLength, typeID, size);
                break;
            }
            // Runs for every block, known or not, with the payload start and declared length.
            readBlock(data, pos, blockLength, typeID);
        }

        return size + 1;
    }

    @Override
    public int getBodySize(ByteBuffer data) {
        int size = super.getBodySize(data);

        byte blocks = 0;
        // The count byte is reserved before any block is written and filled by writeBlocks once
        // the number of non-null fields is known; at most six blocks, so it fits one byte.
        int blocksPos = reserveByte(data);

        if (message != null) {
            blocks++;
            // Each block reserves its length field first and patchLength fills it after the
            // payload, so the length need not be known in advance.
            int pos = reserveLengthField(data, 954925063);
            BufferCodec.writeUtf16String(message, data);
            patchLength(data, pos);
        }

        if (otherStatus != null) {
            blocks++;
            int pos = reserveLengthField(data, -596202062);
            otherStatus.toBytes(data);
            patchLength(data, pos);
        }

        if (status != null) {
            blocks++;
            int pos = reserveLengthField(data, 1523380473);
            status.toBytes(data);
            patchLength(data, pos);
        }

        if (groupKey != null) {
            blocks++;
            int pos = reserveLengthField(data, -1171161061);
            groupKey.toBytes(data);
            patchLength(data, pos);
        }

        if (targetKey != null) {
            blocks++;
            int pos = reserveLengthField(data, 3526510);
            targetKey.toBytes(data);
            patchLength(data, pos);
        }

        if (user != null) {
            blocks++;
            int pos = reserveLengthField(data, 3599307);
            user.toBytes(data);
            patchLength(data, pos);
        }

        writeBlocks(data, blocks, blocksPos, size);
        return size + 1;
    }

}
