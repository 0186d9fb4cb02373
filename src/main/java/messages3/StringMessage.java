/*
 * Message type 116, holding one optional string encoded as a presence byte followed, when present,
 * by BufferCodec's UTF-16 string form. onChange wraps an AccountMessage in an AbstractCodeMessage2
 * kept in payload, which is outside the wire form. getResult always throws NotPossibleException.
 */
package messages3;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import app.identity.rpc.ChangeListener;

import protocol.messages.AccountMessage;

import java.nio.ByteBuffer;

public class StringMessage extends AbstractMessage implements ChangeListener {
   private String text;
   private AbstractCodeMessage2 payload;

   @Override
   public byte getType() {
      return 116;
   }

   public void onChange(AccountMessage account) {
      this.payload = new AbstractCodeMessage2(account);
   }

   @Override
   public PartitioningKey getResult() {
      throw new NotPossibleException();
   }

   /**
    * A zero flag yields a null text, which toBytes writes back as a single zero byte, so null
    * round-trips without a string body.
    */
   public StringMessage(ByteBuffer buffer) {
      super(buffer);
      assert buffer != null;
      if(buffer.get() == 0) {
         text = null;
      } else {
         text = BufferCodec.readUtf16String(buffer);
      }
   }

   @Override
   public void toBytes(ByteBuffer buffer) {
      super.toBytes(buffer);
      assert buffer != null;
      if(text == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         BufferCodec.writeUtf16String(text, buffer);
      }
   }

   @Override
   public String toString() {
      String ret = super.toString();
      ret += "\t\tstring1: " + text + "\n";
      return ret;
   }
}
