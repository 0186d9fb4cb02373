/*
 * Carries one optional user certificate as message type 79. The buffer constructor and toBytes
 * share one layout: a presence byte followed by the certificate's own encoding. dispatch hands the
 * certificate to a CertificateAddListener.
 */
package messages3;

import com.lanladex.data.misc.certificates.UserCertificate;

import app.identity.rpc.CertificateAddListener;

import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class CertificateMessage extends ProtocolMessage {
   private UserCertificate certificate;

   public CertificateMessage(UserCertificate certificate) {
      super();
      this.certificate = certificate;
   }

   /**
    * The argument must be a CertificateAddListener, or the cast throws ClassCastException; a null
    * certificate field is passed to the listener as null.
    */
   @Override
   public void dispatch(Object e) {
      ((CertificateAddListener)e).onCertificateAdded(certificate);
   }

   @Override
   public byte getType() {
      return 79;
   }

   public CertificateMessage(ByteBuffer buffer) {
      super(buffer);
      assert buffer != null;
      if(buffer.get() == 0) {
         certificate = null;
      } else {
         certificate = UserCertificate.fromBuffer(buffer);
      }
   }

   @Override
   public void toBytes(ByteBuffer buffer) {
      super.toBytes(buffer);
      assert buffer != null;
      if(certificate == null) {
         buffer.put((byte)0);
      } else {
         buffer.put((byte)1);
         certificate.toBytes(buffer);
      }
   }

   @Override
   public String toString() {
      String ret = super.toString();
      ret += "\t\tusercertificate0: " + certificate + "\n";
      return ret;
   }
}
