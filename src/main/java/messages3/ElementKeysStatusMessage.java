/*
 * Carries a batch of element keys, an array of LoginSessions and a timestamp as message type 97,
 * and dispatches all three to a BatchListener through onBatch. Both arrays are optional and may be
 * null on the wire, while the timestamp is always present. The buffer constructor and toBytes must
 * walk the fields in the same order (keys, timestamp, statuses), or decoding reads the wrong
 * bytes.
 */
package messages3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import app.cache2.LoginSessions;
import app.identity.rpc.BatchListener;

import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeysStatusMessage extends ProtocolMessage {
   private ElementKey elementKeys[];
   private LoginSessions onlineStatuses[];
   private long timestamp;

   public ElementKeysStatusMessage(ElementKey[] elementKeys, LoginSessions[] onlineStatuses, long timestamp) {
      super();
      this.elementKeys = elementKeys;
      this.onlineStatuses = onlineStatuses;
      this.timestamp = timestamp;
   }

   @Override
   public void dispatch(Object e) {
      ((BatchListener)e).onBatch(elementKeys, onlineStatuses, timestamp);
   }

   @Override
   public byte getType() {
      return 97;
   }

   /**
    * Each array starts with a flag byte, zero meaning null; a set flag is followed by a count
    * checked by readLength and then the elements. The timestamp sits between the two arrays and
    * has no flag.
    */
   public ElementKeysStatusMessage(ByteBuffer buffer) {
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
      this.timestamp = BufferCodec.readLong(buffer);
      if(buffer.get() == 0) {
         onlineStatuses = null;
      } else {
         int len = readLength(buffer);
         onlineStatuses = new LoginSessions[len];
         for(int i = 0; i < len; i++) {
            LoginSessions status;
            status = LoginSessions.fromBytes(buffer);
            onlineStatuses[i] = status;
         }
      }
   }

   /**
    * Rejects a negative count or one above buffer.remaining() with BufferUnderflowException, so a
    * count such as 5000 with 40 bytes left never allocates a 5000-slot array.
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
      // Written unconditionally between the arrays, matching the unflagged read in the buffer
      // constructor.
      BufferCodec.putLong(this.timestamp, buffer);
      if(onlineStatuses == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         BufferCodec.putVarInt(onlineStatuses.length, buffer);
         for(LoginSessions status : onlineStatuses) {
            status.toBytes(buffer);
         }
      }
   }

   /**
    * Null arrays are left out of the text entirely rather than printed.
    */
   @Override
   public String toString() {
      String ret = super.toString();
      if(elementKeys != null) {
         ret += "\t\tElementKey[" + elementKeys.length + "]:\n";
         for(ElementKey key : elementKeys) {
            ret += "\t\t\tvar4: " + key + "\n";
         }
      }
      ret += "\t\tlong2: " + timestamp + "\n";
      if(onlineStatuses != null) {
         ret += "\t\tUserOnlineStatus[" + onlineStatuses.length + "]:\n";
         for(LoginSessions status : onlineStatuses) {
            ret += "\t\t\tvar5: " + status + "\n";
         }
      }
      return ret;
   }
}
