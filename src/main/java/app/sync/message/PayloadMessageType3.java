/*
 * Protocol message of type 3 holding an optional payload and an optional SimpleAddress, each
 * serialized behind a presence byte of 0 or 1. The payload length is written as a variable-length
 * int. dispatch casts the service to DataReceiver and passes both fields to receiveData2, which on
 * AddressedPayloadMessage stores them as a new instance of this class.
 */
package app.sync.message;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.tools.BufferCodec;

import dataproxy.DataReceiver;

import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PayloadMessageType3 extends ProtocolMessage {

  private SimpleAddress simpleAddress;
  private byte[] payloadBytes;

  public PayloadMessageType3(SimpleAddress simpleAddress, byte[] payloadBytes) {
     this.simpleAddress = simpleAddress;
     this.payloadBytes = payloadBytes;
  }

  @Override
  public void dispatch(Object service) {
     ((DataReceiver)service).receiveData2(simpleAddress, payloadBytes);
  }

  @Override
  public byte getType() {
     // SyncMessageDecoder maps type 3 back to this class.
     return 3;
  }

  /**
   * Reads base fields, payload presence, length and bytes, then address presence and address,
   * matching toBytes.
   */
  public PayloadMessageType3(ByteBuffer byteBuffer) {
     super(byteBuffer);
     assert byteBuffer != null;

        if (byteBuffer.get() == 0) {
           this.payloadBytes = null;
      } else {

      int length = BufferCodec.readCompactInt(byteBuffer);
      // Bad lengths are rejected before allocation, so a corrupt length cannot request an
      // oversized array.
      if (length < 0 || length > byteBuffer.remaining()) {
         throw new BufferUnderflowException();
      }
      this.payloadBytes = new byte[length];
      byteBuffer.get(payloadBytes);
      }        if (byteBuffer.get() == 0) {
           this.simpleAddress = null;
      } else {

      this.simpleAddress = SimpleAddress.createFromData(byteBuffer);
      }

   }

   @Override
   public void toBytes(ByteBuffer byteBuffer) {
      super.toBytes(byteBuffer);
      assert byteBuffer != null;

        if (payloadBytes == null) {
           byteBuffer.put((byte)0);
      } else {
           byteBuffer.put((byte)1);

      // readCompactInt in the buffer constructor decodes this length.
      BufferCodec.putVarInt(this.payloadBytes.length, byteBuffer);
      byteBuffer.put(payloadBytes);
      }        if (simpleAddress == null) {
           byteBuffer.put((byte)0);
      } else {
           byteBuffer.put((byte)1);

      this.simpleAddress.toBytes(byteBuffer);
      }

   }

   @Override
   public String toString() {
      String s = super.toString();
      s = s + "\t\tbyte1: " + payloadBytes + "\n";
      s = s + "\t\tsimpleaddress0: " + simpleAddress + "\n";
      return s;
   }
}
