/*
 * Abstract base over ReplyMessage that passes both buffer parsing and serialization to the parent,
 * so subclasses read and write their own fields after the parent's.
 */
package app.sync.message;

import message.ReplyMessage;

import java.nio.ByteBuffer;

public abstract class BaseMessage extends ReplyMessage {

   public BaseMessage(final ByteBuffer byteBuffer) {
      super(byteBuffer);

   }

   public BaseMessage() {
   }

   @Override
   public void toBytes(final ByteBuffer byteBuffer) {
      super.toBytes(byteBuffer);
   }


}
