/*
 * Message type 1216 describing one peer through a Chunk, a KeyKey and a kind byte, each stored as
 * a tagged field. Decoding dispatches on each field's tag, so field order on the wire does not
 * matter, and unknown tags are passed to addBlock. Encoding writes peer and key only when they are
 * non-null but always writes kind.
 */
package app.protocol.messages3;

import chunk.Chunk;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class PeerInfoMessage extends SerialObject {
  private Chunk peer;
  private KeyKey key;
  private byte kind;

  public Chunk getPeer() {
    return peer;
  }

  public KeyKey getKey() {
    return key;
  }

  public boolean isHolePunched() {
    return kind == 2;
  }

  @Override
  public String toString() {
    return key + ": " + peer;
  }

  @Override
  public short getType() {
    return 1216;
  }

  @Override
  public int getSizeHint(ByteBuffer payload) {
    int _size = super.getSizeHint(payload);
    byte _numPayloadFields = payload.get();
    for (int _nFields = 0; _nFields < _numPayloadFields; _nFields++) {
      //read field
      int fieldLength = BufferCodec.readSerialized(payload);
      int fieldType = payload.getInt();
      int oldpos = payload.position();
      // readBlock below runs for known and unknown tags alike, and receives the field's start
      // position and declared length.
      switch (fieldType) {
        case -735900502:
          peer = Chunk.readChunk(payload);
          break;
        case -855019709:
          key = KeyKey.createFromData(payload);
          break;
        case 109757585:
          kind = BufferCodec.readByte(payload);
          break;
        default:
          addBlock(payload, fieldLength, fieldType, _size);
      }
      readBlock(payload, oldpos, fieldLength, fieldType);
    }
    return 1 + _size;
  }

  @Override
  public int getBodySize(ByteBuffer dest) {
    int position;
    int _fieldCount = 0;
    int headerPosition;

    int _size = super.getBodySize(dest);

    headerPosition = reserveByte(dest);

    // Each field reserves a tagged length slot, writes its value, and then patchLength fills in
    // the length; with peer null and key set, two fields are written (key, then kind) and the
    // count becomes 2.
    if (peer != null) {
      _fieldCount++;
      position = reserveLengthField(dest, -735900502);
      peer.toBytes(dest);
      patchLength(dest, position);
    }
    if (key != null) {
      _fieldCount++;
      position = reserveLengthField(dest, -855019709);
      key.toBytes(dest);
      patchLength(dest, position);
    }

    _fieldCount++;
    position = reserveLengthField(dest, 109757585);
    BufferCodec.putByte(kind, dest);
    patchLength(dest, position);

    writeBlocks(dest, (byte) _fieldCount, headerPosition, _size);

    return _size + 1;
  }
}
