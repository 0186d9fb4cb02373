/*
 * Wire form of message type 24: an element key placed between two optional signed-message markers,
 * each part preceded by a presence byte. The buffer constructor and toBytes must keep the order
 * start marker, key, end marker. As a ResumeListener, onResume replaces state with a new
 * ClearMessage, and getResult always throws NotPossibleException.
 */
package messages3;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import app.identity.rpc.ResumeListener;

import java.nio.ByteBuffer;

public class SignatureKeyMessage extends AbstractMessage implements ResumeListener {
   private ElementKey elementKey;
   private AbstractSignedMessage signatureStart;
   private AbstractSignedMessage signatureEnd;
   private ClearMessage state;

   @Override
   public byte getType() {
      return 24;
   }

   public void onResume() {
      this.state = new ClearMessage();
   }

   @Override
   public PartitioningKey getResult() {
      throw new NotPossibleException();
   }

   /**
    * Three flag bytes are consumed in order, and a zero flag leaves that field null with no body
    * read. A message with every part absent therefore takes exactly three bytes here.
    */
   public SignatureKeyMessage(ByteBuffer buffer) {
      super(buffer);
      assert buffer != null;
      if(buffer.get() == 0) {
         signatureStart = null;
      } else {
         signatureStart = AbstractSignedMessage.readMessage(buffer);
      }
      if(buffer.get() == 0) {
         elementKey = null;
      } else {
         elementKey = ElementKey.createFromData(buffer);
      }
      if(buffer.get() == 0) {
         signatureEnd = null;
      } else {
         signatureEnd = AbstractSignedMessage.readMessage(buffer);
      }
   }

   @Override
   public void toBytes(ByteBuffer buffer) {
      super.toBytes(buffer);
      assert buffer != null;
      if(signatureStart == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         signatureStart.toBytes(buffer);
      }
      if(elementKey == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         elementKey.toBytes(buffer);
      }
      if(signatureEnd == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         signatureEnd.toBytes(buffer);
      }
   }

   /**
    * The labels are fixed strings, and absent parts print as null.
    */
   @Override
   public String toString() {
      String ret = super.toString();
      ret += "\t\taaaSignatureStartMarker: " + signatureStart + "\n";
      ret += "\t\telementkey1: " + elementKey + "\n";
      ret += "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
      return ret;
   }
}
