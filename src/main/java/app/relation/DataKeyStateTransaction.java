/*
 * Transaction of type 212 that sets a group key on a user element and then captures a SessionInfo
 * from that user's link info. perform writes state, and getCacheHook returns it. Both state and
 * keyData are carried in the serialized body as tagged blocks. state goes through the shared
 * ObjectSerializer, and keyData through UserName's own reader and toBytes.
 */
package app.relation;

import com.lanladex.common.domain.UserName;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import app.element.UserElement;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import app.messages2.BaseMessage;
import files.SessionInfo;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class DataKeyStateTransaction extends AbstractTransaction {

    private UserName keyData;

    private SessionInfo state;

    protected void perform(TransactionElements elements) {
        MetaElement[] targets = elements.getOwnElements();
        // The first own element must be a UserElement, or the cast throws ClassCastException.
        UserElement user = (UserElement)targets[0];
        // setGroupKey runs before the SessionInfo is built, so getLinkInfo is read after the key
        // has changed.
        user.setGroupKey(keyData);
        state = new SessionInfo(user.getLinkInfo());
    }

    /**
     * Returns null until perform runs or state is read from a buffer.
     */
    protected BaseMessage getCacheHook() {
        return state;
    }

    public short getType() {
        return (short)212;
    }

    public int getSizeHint(ByteBuffer inData) {
        int newPos = super.getSizeHint(inData);

        byte count = inData.get();
for (int blockIndex = 0; blockIndex < count; blockIndex++) {

    int size =  BufferCodec.readSerialized(inData);

    int fieldId = inData.getInt();

    int streamPos = inData.position();

    switch(fieldId){

                        case -1420601579:

                            // If the serializer returns another message type, the cast to
                            // SessionInfo fails with ClassCastException.
                            state =  (SessionInfo)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(inData)



                                         ;
                                         break;
                        case 1331805594:

                            keyData =  UserName.read(inData)



                                         ;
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

            int  blockId = reserveByte(outBuffer);

            int streamPos = 0;

                // Blocks are written with state first and keyData second. The reader dispatches on
                // field id, so this order is not required when reading.
                if (state!=null) {count++;

                   streamPos = reserveLengthField(outBuffer, -1420601579);

                       state.toBytes(outBuffer);

                   patchLength(outBuffer, streamPos);

                }

                if (keyData!=null) {count++;

                   streamPos = reserveLengthField(outBuffer, 1331805594);

                       keyData.toBytes(outBuffer);

                   patchLength(outBuffer, streamPos);

                }

  writeBlocks(outBuffer, count, blockId, headerLength);



        return headerLength + 1;

    }




}
