/*
 * Reply message of type 2 carrying an optional payload byte array and an optional SimpleAddress.
 * Each field is written after the base reply fields and is preceded by a presence byte of 0 or 1.
 * The payload length is written as a variable-length int before its bytes. As a DataReceiver,
 * receiveData2 stores the data as a PayloadMessageType3, and getResult throws
 * NotPossibleException.
 */
package app.sync.message;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import dataproxy.DataReceiver;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class AddressedPayloadMessage extends BaseMessage implements DataReceiver {

   private SimpleAddress simpleAddress;
   private byte[] payloadBytes;


   public AddressedPayloadMessage(SimpleAddress simpleAddress, byte[] payloadBytes) {
      this.simpleAddress = simpleAddress;
      this.payloadBytes = payloadBytes;
   }

   @Override
   public byte getType() {
      // SyncMessageDecoder maps type 2 back to this class.
      return 2;
   }

  private PayloadMessageType3 addressedPayload;
  public void receiveData2(SimpleAddress simpleAddress, byte[] payloadBytes) {
    addressedPayload = new PayloadMessageType3(simpleAddress, payloadBytes);
  }

  @Override
  public PartitioningKey getResult() {
       throw new NotPossibleException();
   }

   /**
    * Read order must match toBytes: base fields, payload presence byte, length and bytes, then
    * address presence byte and address.
    */
   public AddressedPayloadMessage(ByteBuffer byteBuffer) {
      super(byteBuffer);
      assert byteBuffer != null;


      if (byteBuffer.get() == 0) {
         this.payloadBytes = null;
      } else {

      int length = BufferCodec.readCompactInt(byteBuffer);
      // The length is checked before allocating. For example, a length of 100 with 40 bytes
      // remaining throws BufferUnderflowException instead of creating a 100-byte array.
      if (length < 0 || length > byteBuffer.remaining()) {
         throw new BufferUnderflowException();
      }
      this.payloadBytes = new byte[length];
      byteBuffer.get(payloadBytes);
      }            if (byteBuffer.get() == 0) {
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

      // The length written here is decoded by readCompactInt in the buffer constructor, so both
      // must use the same encoding.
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
      // Concatenating a byte array adds its type and identity hash, not its contents.
      s = s + "\t\tbyte2: " + payloadBytes + "\n";
      s = s + "\t\tsimpleaddress1: " + simpleAddress + "\n";
      return s;
   }
}
