/*
 * Wire form of message type 30: an optional array of element keys, written as a presence byte, a
 * count and then each key's own encoding. As a BatchAckListener, onBatchAck builds an
 * ElementKeysMessage3 from the keys, statuses and timestamp it receives and stores it in
 * keyContainer, which is not part of the wire form. getResult always throws NotPossibleException.
 */
package messages3;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import app.cache2.LoginSessions;
import app.identity.rpc.BatchAckListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeysMessage extends AbstractMessage implements BatchAckListener {
   private ElementKey elementKeys[];
   private ElementKeysMessage3 keyContainer;

   @Override
   public byte getType() {
      return 30;
   }

   public void onBatchAck(ElementKey[] elementKeys, LoginSessions[] onlineStatuses, long timestamp) {
      this.keyContainer = new ElementKeysMessage3(elementKeys, onlineStatuses, timestamp);
   }

   @Override
   public PartitioningKey getResult() {
      throw new NotPossibleException();
   }

   /**
    * A zero flag means null. Otherwise the count from readLength sizes the array, and
    * ElementKey.createFromData reads that many keys in order.
    */
   public ElementKeysMessage(ByteBuffer buffer) {
      super(buffer);
      assert buffer != null;
      if(buffer.get() == 0) {
         elementKeys = null;
      } else {
         int len = readLength(buffer);
         elementKeys = new ElementKey[len];
         for(int i = 0; i < len; i++) {
            ElementKey key;
            key = ElementKey.createFromData(buffer);
            elementKeys[i] = key;
         }
      }
   }

   /**
    * Negative counts and counts above buffer.remaining() throw BufferUnderflowException before any
    * allocation; for example, a count of 1000 with 12 bytes left fails here.
    */
   private static int readLength(ByteBuffer buffer) {
      int len = BufferCodec.readCompactInt(buffer);
      if(len < 0 || len > buffer.remaining()) {
         throw new BufferUnderflowException();
      }
      return len;
   }

   @Override
   public void toBytes(ByteBuffer buffer) {
      super.toBytes(buffer);
      assert buffer != null;
      if(elementKeys == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         BufferCodec.putVarInt(elementKeys.length, buffer);
         for(ElementKey key : elementKeys) {
            key.toBytes(buffer);
         }
      }
   }

   @Override
   public String toString() {
      String ret = super.toString();
      if(elementKeys != null) {
         ret += "\t\tElementKey[" + elementKeys.length + "]:\n";
         for(ElementKey key : elementKeys) {
            ret += "\t\t\tvar2: " + key + "\n";
         }
      }
      return ret;
   }
}
