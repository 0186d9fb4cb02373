/*
 * Message type 49 with no fields of its own. Reading and writing defer entirely to
 * ProtocolMessage, and dispatch calls onStart on a StartListener.
 */
package messages3;

import app.identity.rpc.StartListener;

import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class NoOpMessage extends ProtocolMessage {
   public NoOpMessage() {
      super();
   }

   /**
    * Throws ClassCastException if the argument is not a StartListener.
    */
   @Override
   public void dispatch(Object e) {
      ((StartListener)e).onStart();
   }

   @Override
   public byte getType() {
      return 49;
   }

   public NoOpMessage(ByteBuffer buffer) {
      super(buffer);
      assert buffer != null;
   }

   @Override
   public void toBytes(ByteBuffer buffer) {
      super.toBytes(buffer);
      assert buffer != null;
   }

   @Override
   public String toString() {
      return super.toString();
   }
}
