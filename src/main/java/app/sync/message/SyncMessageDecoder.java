/*
 * Chooses a message class by peeking at the type byte of the buffer. Type 0 goes to
 * HashKeyedPayloadMessage, 1 to PayloadMessageType1, 2 to AddressedPayloadMessage and 3 to
 * PayloadMessageType3. Any other type goes to MessageFactory.parse.
 */
package app.sync.message;

import com.lanladex.common.exception.ApplicationRuntimeException;

import java.nio.ByteBuffer;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

import message.MessageFactory;

public class SyncMessageDecoder implements MessageDecoder {

    public Message decode(ByteBuffer buffer) {
        return parse(buffer);
    }


  public static Message parse(ByteBuffer byteBuffer) {
    try {
    switch (Message.peekType(byteBuffer)) {
       case 1:
          return new PayloadMessageType1(byteBuffer);
       case 3:
          return new PayloadMessageType3(byteBuffer);
       case 2:
          return new AddressedPayloadMessage(byteBuffer);
       case 0:
          return new HashKeyedPayloadMessage(byteBuffer);
      default:
         return MessageFactory.parse(byteBuffer);
    }
     }
catch (ApplicationRuntimeException e) {
  // Only ApplicationRuntimeException becomes an ExceptionMessage, whose dispatch reports it to an
  // ErrorListener. Other exceptions, such as BufferUnderflowException, leave parse.
  return new ExceptionMessage(e);
}
 }


}
