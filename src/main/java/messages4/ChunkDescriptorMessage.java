/*
 * Message pairing a chunk descriptor with a key pair, sent as type 26 and partitioned by the
 * descriptor. Both fields are nullable and written behind a presence byte. The buffer constructor
 * reads them in the order toBytes writes them, key pair first.
 */
package messages4;

import chunk.PlainChunk;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.content.remote.contentserver.LockStateListener;

import java.nio.ByteBuffer;

public class ChunkDescriptorMessage extends BaseMessage implements LockStateListener {

  private PlainChunk contentDescriptor;
  /**
   * Set only by setLocked; toBytes does not write it and the buffer constructor does not read it,
   * so it does not survive encoding.
   */
  private BooleanFlagMessage options;
  private KeyKey keyKey;

  public ChunkDescriptorMessage(PlainChunk ecd, KeyKey keyKey) {
    this.contentDescriptor = ecd;
    this.keyKey = keyKey;
  }

  public byte getType() {
    return 26;
  }

  /**
   * Each call replaces options with a new flag message holding the given value.
   */
  public void setLocked(boolean locked){
    options = new BooleanFlagMessage(locked);
  }
  
  @Override
  public PartitioningKey getPartitioningKey() {
    return new PartitioningKey(contentDescriptor);
  }

  public ChunkDescriptorMessage(ByteBuffer bb) {
    super(bb);
    assert (bb != null);
    // A zero byte means the field was null; any other value means the encoded object follows.
    if (bb.get() == 0) {
      keyKey = null;
    } else {
      keyKey = KeyKey.createFromData(bb);
    }
    if (bb.get() == 0) {
      contentDescriptor = null;
    } else {
      contentDescriptor = PlainChunk.read(bb);
    }
  }

  public void toBytes(ByteBuffer bb) {
    super.toBytes(bb);
    assert (bb != null);
    if (keyKey == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      keyKey.toBytes(bb);
    }
    if (contentDescriptor == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      contentDescriptor.toBytes(bb);
    }
  }

  public String toString() {
    String res = super.toString();
    res += "\t\tkeykey2: " + this.keyKey + "\n";
    res += "\t\tonechunkcontentdescriptor1: " + this.contentDescriptor + "\n";
    return res;
  }
}
