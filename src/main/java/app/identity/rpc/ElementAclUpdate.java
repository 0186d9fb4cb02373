/*
 * Reads and writes the fields of a SerialObject of type 201: a parent key, a child key and an
 * array of Message entries. Each field travels as a block tagged with an int field id and a
 * length, and a one-byte block count comes first. Because of this, getSizeHint can accept blocks
 * in any order and pass unknown ids to skipUnknownField, while getBodySize writes only the fields
 * that are non-null.
 */
package app.identity.rpc;

import app.contacts.Message;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementAclUpdate extends SerialObject {
    private ElementKey parentKey;

    private ElementKey childKey;

    private Message[] entries;

    @Override
    public short getType() {
        return (short)201;

    }

    public int getSizeHint(ByteBuffer inData) {
        int newPos = super.getSizeHint(inData);

        // The count is a signed byte, so a negative value runs no iterations.
        byte count = inData.get();
for (int blockIndex = 0; blockIndex < count; blockIndex++) {

    int size =  BufferCodec.readSerialized(inData);

    int fieldId = inData.getInt();

    // streamPos marks where this block's payload starts. After the switch, readBlock receives it
    // together with the declared size, whichever branch ran.
    int streamPos = inData.position();

    switch(fieldId){

                        case 1380082205:

                            childKey = ElementKey.createFromData(inData);


                                         break;
                        case 1663128236:

                            parentKey = ElementKey.createFromData(inData);


                                         break;
                        case 3361042:

                            int count_entries = BufferCodec.readCompactInt(inData);

                            // The entry count is capped at the bytes left in the buffer. For
                            // example, 5 entries with 3 bytes remaining throws before the array is
                            // allocated. A negative count is rejected the same way.
                            if (count_entries < 0 || count_entries > inData.remaining())
                                throw new BufferUnderflowException();

                            entries = new Message[count_entries];

                            for (int arrayIndex = 0; arrayIndex < count_entries; arrayIndex++) {
                                Message arrayfield;
                                arrayfield = Message.parse(inData);
                                entries[arrayIndex] = arrayfield;
                            }
                                         break;
    default:


                                this.skipUnknownField(inData, size, fieldId, newPos);

                                         break;

                    }

  readBlock(inData, streamPos, size,fieldId);
        }

        return newPos + 1;

    }

    public int getBodySize(ByteBuffer outBuffer) {

        int headerLength = super.getBodySize(outBuffer);

            byte count = 0;

            // The count byte is reserved before any block is written. writeBlocks fills it in once
            // the number of non-null fields is known.
            int  blockId = reserveByte(outBuffer);

            int streamPos = 0;

                if (entries!=null) {count++;

                   // reserveLengthField leaves room for the length, and patchLength fills it after
                   // the payload is written. This keeps the array length and every entry inside
                   // one block.
                   streamPos = reserveLengthField(outBuffer, 3361042);

                       BufferCodec.putVarInt(entries.length, outBuffer);

            for (Message field : entries) {
                field.toBytes(outBuffer);

            }




                   patchLength(outBuffer, streamPos);

                }

                if (parentKey!=null) {count++;

                   streamPos = reserveLengthField(outBuffer, 1663128236);

                       parentKey.toBytes(outBuffer);

                   patchLength(outBuffer, streamPos);

                }

                if (childKey!=null) {count++;

                   streamPos = reserveLengthField(outBuffer, 1380082205);

                       childKey.toBytes(outBuffer);

                   patchLength(outBuffer, streamPos);

                }

  writeBlocks(outBuffer, count, blockId, headerLength);



        return headerLength + 1;

    }




}
