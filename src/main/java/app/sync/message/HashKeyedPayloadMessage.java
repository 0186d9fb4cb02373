/*
 * Reply message of type 0 carrying an optional payload byte array and an optional HashKey, each
 * written after the base reply fields behind a presence byte of 0 or 1. The payload length is
 * written as a variable-length int. As a DataSender, receiveData stores incoming data as a
 * PayloadMessageType1, and getResult throws NotPossibleException.
 */
package app.sync.message;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import dataproxy.DataSender;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class HashKeyedPayloadMessage extends BaseMessage implements DataSender {

   private HashKey hashKey;
   private byte[] payloadBytes;
   @Override
   public byte getType() {
      // SyncMessageDecoder maps type 0 back to this class.
      return (byte)0;

   }

  private PayloadMessageType1 hashKeyedPayload;
  public void receiveData(SimpleAddress simpleAddress, byte[] payloadBytes) {
    hashKeyedPayload = new PayloadMessageType1(simpleAddress, payloadBytes);
  }

  @Override
  public PartitioningKey getResult() {
       throw new NotPossibleException();
   }

   /**
    * Reads the fields in toBytes order: payload presence, then length and bytes, then hash key
    * presence and key.
    */
   public HashKeyedPayloadMessage(ByteBuffer byteBuffer) {
      super(byteBuffer);
      assert byteBuffer != null;


      if (byteBuffer.get() == 0) {
         this.payloadBytes = null;
      } else {

      int length = BufferCodec.readCompactInt(byteBuffer);
      // A negative length or one beyond the remaining bytes throws before any array is allocated.
      if (length < 0 || length > byteBuffer.remaining()) {
         throw new BufferUnderflowException();
      }
      this.payloadBytes = new byte[length];
      byteBuffer.get(payloadBytes);
      }            if (byteBuffer.get() == 0) {
         this.hashKey = null;
      } else {

      this.hashKey = HashKey.createFromData(byteBuffer);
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

      // The length written here is decoded by readCompactInt in the buffer constructor.
      BufferCodec.putVarInt(this.payloadBytes.length, byteBuffer);
      byteBuffer.put(payloadBytes);
      }        if (hashKey == null) {
           byteBuffer.put((byte)0);
      } else {
           byteBuffer.put((byte)1);

      this.hashKey.toBytes(byteBuffer);
      }

   }

   @Override
   public String toString() {
      String s = super.toString();
      // The array is printed by type and identity hash, not by contents.
      s = s + "\t\tbyte2: " + payloadBytes + "\n";
      s = s + "\t\thashkey1: " + hashKey + "\n";
      return s;
   }
}
