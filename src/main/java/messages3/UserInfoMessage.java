/*
 * Carries a certificate, a Quota, a PendingList array, a BlockListMessage and a DeviceRecord as
 * message type 67, and dispatch passes all five to a CertificateGrantListener in constructor
 * order. On the wire each part has a presence byte, and the order differs from the constructor's:
 * preferences, relations, certificate, message container, user. The buffer constructor and toBytes
 * must keep this wire order in step. Three parts are read back through the shared
 * ObjectSerializer's serialization manager and then cast, while writing calls each object's own
 * toBytes.
 */
package messages3;

import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.relation.PendingList;
import com.lanladex.domain.identity.users.Quota;

import app.identity.rpc.CertificateGrantListener;
import app.sync.BlockListMessage;
import app.sync.DeviceRecord;

import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class UserInfoMessage extends ProtocolMessage {
   private UserCertificate certificate;
   private Quota user;
   private PendingList relations[];
   private BlockListMessage messageContainer;
   private DeviceRecord preferences;

   public UserInfoMessage(UserCertificate certificate, Quota user, PendingList[] relations, BlockListMessage messageContainer, DeviceRecord preferences) {
      super();
      this.certificate = certificate;
      this.user = user;
      this.relations = relations;
      this.messageContainer = messageContainer;
      this.preferences = preferences;
   }

   @Override
   public void dispatch(Object e) {
      ((CertificateGrantListener)e).onCertificateGrant(certificate, user, relations, messageContainer, preferences);
   }

   @Override
   public byte getType() {
      return 67;
   }

   /**
    * A decoded object of an unexpected type makes the cast throw ClassCastException. The relation
    * count is checked by readLength before the array is built, and each element is then decoded
    * and cast in turn.
    */
   public UserInfoMessage(ByteBuffer buffer) {
      super(buffer);
      assert buffer != null;
      if(buffer.get() == 0) {
         preferences = null;
      } else {
         preferences = (DeviceRecord) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
      }
      if(buffer.get() == 0) {
         relations = null;
      } else {
         int len = readLength(buffer);
         relations = new PendingList[len];
         for(int i = 0; i < len; i++) {
            PendingList relation;
            relation = (PendingList) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
            relations[i] = relation;
         }
      }
      if(buffer.get() == 0) {
         certificate = null;
      } else {
         certificate = UserCertificate.fromBuffer(buffer);
      }
      if(buffer.get() == 0) {
         messageContainer = null;
      } else {
         messageContainer = (BlockListMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
      }
      if(buffer.get() == 0) {
         user = null;
      } else {
         user = Quota.fromBytes(buffer);
      }
   }

   /**
    * Throws BufferUnderflowException for a negative count or one above buffer.remaining(); with 3
    * bytes left, a count of 3 passes and a count of 4 fails.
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
      if(preferences == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         preferences.toBytes(buffer);
      }
      // Null and empty arrays differ on the wire: null is a single zero flag, while an empty array
      // is a one flag followed by a zero count and no elements.
      if(relations == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         BufferCodec.putVarInt(relations.length, buffer);
         for(PendingList relation : relations) {
            relation.toBytes(buffer);
         }
      }
      if(certificate == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         certificate.toBytes(buffer);
      }
      if(messageContainer == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         messageContainer.toBytes(buffer);
      }
      if(user == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         user.toBytes(buffer);
      }
   }

   /**
    * Relations are listed only when the array is non-null, while the other parts print even when
    * null.
    */
   @Override
   public String toString() {
      String ret = super.toString();
      ret += "\t\tglobaluserpreferences4: " + preferences + "\n";
      if(relations != null) {
         ret += "\t\tPendingRelations[" + relations.length + "]:\n";
         for(PendingList relation : relations) {
            ret += "\t\t\tvar2: " + relation + "\n";
         }
      }
      ret += "\t\tusercertificate0: " + certificate + "\n";
      ret += "\t\tusermessagecontainer3: " + messageContainer + "\n";
      ret += "\t\tuserquota21: " + user + "\n";
      return ret;
   }
}
