/*
 * Message of type 30 carrying a hash key and an int index between a start and an end signature,
 * partitioned by the hash key. Its serialized fields are set only by the buffer constructor.
 * onHashFound stores a MachineUploadsAddMessage built from the uploads in helper, which is not
 * serialized.
 */
package messages4;

import app.protocol.messages3.UploadsMessage;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.HashFoundListener;

import java.nio.ByteBuffer;

public class SignedHashMessage extends BaseMessage implements HashFoundListener {

  private AbstractSignedMessage startSignature;
  private AbstractSignedMessage endSignature;
  private HashKey hashKey;
  private int index;
  /**
   * Replaced on each onHashFound call; toBytes does not write it, so a decoded message starts with
   * it null.
   */
  private MachineUploadsAddMessage helper;

  public byte getType() {
    return 30;
  }

  public void onHashFound(UploadsMessage uploads){
    helper = new MachineUploadsAddMessage(uploads);
  }
  
  @Override
  public PartitioningKey getPartitioningKey() {
    return new PartitioningKey(hashKey);
  }

  /**
   * Wire order is start signature, hash key, index, end signature. Each optional part has a
   * presence byte where zero means null, while the index is always present.
   */
  public SignedHashMessage(ByteBuffer bb) {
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
    // Written with BufferCodec.putInt and read with readIntValue, so the two must change together.
    index = BufferCodec.readIntValue(bb);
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
    BufferCodec.putInt(index, bb);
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
    res += "\t\tint2: " + this.index + "\n";
    res += "\t\tzzzSignatureEndMarker: " + this.endSignature + "\n";
    return res;
  }

}
