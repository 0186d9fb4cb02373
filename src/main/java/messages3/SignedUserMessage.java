/*
 * Encodes message type 90 as two optional signed-message markers, start then end, each behind a
 * presence byte, with nothing between them; reading and writing must keep that order. onUser, from
 * UserListener, wraps the given Quota in a UserQuotaMessage2 held in userMessage, which is not
 * part of the wire form. getResult always throws NotPossibleException.
 */
package messages3;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.identity.users.Quota;

import app.identity.rpc.UserListener;

import java.nio.ByteBuffer;

public class SignedUserMessage extends AbstractMessage implements UserListener {
   private AbstractSignedMessage signatureStart;
   private AbstractSignedMessage signatureEnd;
   private UserQuotaMessage2 userMessage;

   @Override
   public byte getType() {
      return 90;
   }

   public void onUser(Quota account) {
      this.userMessage = new UserQuotaMessage2(account);
   }

   @Override
   public PartitioningKey getResult() {
      throw new NotPossibleException();
   }

   /**
    * With both markers absent the constructor consumes two zero bytes; a nonzero flag hands the
    * following bytes to AbstractSignedMessage.readMessage.
    */
   public SignedUserMessage(ByteBuffer buffer) {
      super(buffer);
      assert buffer != null;
      if(buffer.get() == 0) {
         signatureStart = null;
      } else {
         signatureStart = AbstractSignedMessage.readMessage(buffer);
      }
      if(buffer.get() == 0) {
         signatureEnd = null;
      } else {
         signatureEnd = AbstractSignedMessage.readMessage(buffer);
      }
   }

   /**
    * Writes 1 before each present marker so that the reader's nonzero check selects readMessage.
    */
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
      if(signatureEnd == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         signatureEnd.toBytes(buffer);
      }
   }

   @Override
   public String toString() {
      String ret = super.toString();
      ret += "\t\taaaSignatureStartMarker: " + signatureStart + "\n";
      ret += "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
      return ret;
   }
}
