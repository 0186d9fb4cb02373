/*
 * Message of type 8 carrying a hash key and a job-owner pair between a start and an end signature,
 * partitioned by the hash key. Every serialized field is optional, sits behind its own presence
 * byte, and is read back in the order toBytes writes it. onShutdown stores a fresh ShutdownMessage
 * in handler, which is not part of the encoded form.
 */
package messages4;

import app.job.ElementKeyPair;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.content.remote.contentserver.ShutdownListener;

import java.nio.ByteBuffer;

public class SignedJobMessage extends BaseMessage implements ShutdownListener {

  private AbstractSignedMessage startSignature;
  private AbstractSignedMessage endSignature;
  private HashKey hashKey;
  private ElementKeyPair jobOwner;
  /**
   * Replaced on each onShutdown call and null on a freshly decoded message.
   */
  private ShutdownMessage handler;

  public byte getType() {
    return 8;
  }

  public void onShutdown(){
    handler = new ShutdownMessage();
  }
  
  @Override
  public PartitioningKey getPartitioningKey() {
    return new PartitioningKey(hashKey);
  }

  /**
   * Field order is start signature, hash key, job owner, end signature. A zero presence byte
   * leaves the field null and no data for it follows.
   */
  public SignedJobMessage(ByteBuffer bb) {
    super(bb);
    assert (bb != null);
    if (bb.get() == 0) {
      startSignature = null;
    } else {
      startSignature = AbstractSignedMessage.readMessage(bb);
    }
    if (bb.get() == 0) {
      hashKey = null;
    } else {
      hashKey = HashKey.createFromData(bb);
    }
    if (bb.get() == 0) {
      jobOwner = null;
    } else {
      jobOwner = ElementKeyPair.readFrom(bb);
    }
    if (bb.get() == 0) {
      endSignature = null;
    } else {
      endSignature = AbstractSignedMessage.readMessage(bb);
    }
  }

  public void toBytes(ByteBuffer bb) {
    super.toBytes(bb);
    assert (bb != null);
    if (startSignature == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      startSignature.toBytes(bb);
    }
    if (hashKey == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      hashKey.toBytes(bb);
    }
    if (jobOwner == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      // The pair writes itself here, and the buffer constructor reads it with
      // ElementKeyPair.readFrom, so both sides must agree on its layout.
      jobOwner.toBytes(bb);
    }
    if (endSignature == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      endSignature.toBytes(bb);
    }
  }

  public String toString() {
    String res = super.toString();
    res += "\t\taaaSignatureStartMarker: " + this.startSignature + "\n";
    res += "\t\thashkey1: " + this.hashKey + "\n";
    res += "\t\tjobowner2: " + this.jobOwner + "\n";
    res += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
    return res;
  }

}
