/*
 * Message type 1215 reporting a machine's uploads through an owner id, an int contAt, two lists of
 * PeerInfoMessage entries (uploads and pendingUploads) and a content hash. Decoding reads tagged,
 * length-prefixed fields and dispatches on the tag, so the differing write order does no harm, and
 * unknown tags go to addBlock. Encoding writes contAt unconditionally and the other four only when
 * non-null, patching each field's length after its value.
 */
package app.protocol.messages3;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class UploadsMessage extends SerialObject {
  // all fields that can be present in this message
  private MachineId owner;
  private int contAt;
  private ArrayList uploads;
  private ArrayList pendingUploads;
  private HashKey contentHash;

  public ArrayList getUploads() {
    return uploads;
  }

  public ArrayList getPendingUploads() {
    return pendingUploads;
  }

  @Override
  public String toString() {
    StringBuffer r = new StringBuffer();
    r.append("uploads of ");
    r.append(owner);
    r.append(": ");
    // uploads stays null when the decoded message had no uploads field.
    r.append(uploads == null ? "null" : String.valueOf(uploads.size()));
    r.append(", cont at: ");
    r.append(contAt);

    return r.toString();
  }

  @Override
  public short getType() {
    return 1215;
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
      // A field that appears twice overwrites the earlier value, and each list field starts a
      // fresh ArrayList.
      switch (fieldType) {
        case 3355:
          owner = MachineId.createFromData(payload);
          break;
        case 1448410841:
          contAt = BufferCodec.readIntValue(payload);
          break;
        case -226643310:
          // List fields hold a compact count and then that many serialized objects, each read
          // through the shared serialization manager and cast to PeerInfoMessage.
          int _numpeers = BufferCodec.readCompactInt(payload);
          uploads = new ArrayList();
          for (int _j = 0; _j < _numpeers; _j++) {
            uploads.add((PeerInfoMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(payload));
          }
          break;
        case 1525973147:
          int _numpending = BufferCodec.readCompactInt(payload);
          pendingUploads = new ArrayList();
          for (int _j = 0; _j < _numpending; _j++) {
            pendingUploads.add((PeerInfoMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(payload));
          }
          break;
        case -1132698568:
          contentHash = HashKey.createFromData(payload);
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


    // The field count is unknown until all fields are written, so one byte is reserved here, and
    // its position is handed to writeBlocks along with the final count.
    headerPosition = reserveByte(dest);

    if (pendingUploads != null) {
      _fieldCount++;
      position = reserveLengthField(dest, 1525973147);

      // The assert afterwards checks that the iterator yielded exactly size() entries before the
      // length is patched.
      int _numpeers = pendingUploads.size();
      BufferCodec.putVarInt(_numpeers, dest);

      Iterator _iterator = pendingUploads.iterator();
      while (_iterator.hasNext()) {
        PeerInfoMessage psi = (PeerInfoMessage) _iterator.next();
        psi.toBytes(dest);
        _numpeers--;
      }
      assert _numpeers == 0;

      patchLength(dest, position);
    }
    if (contentHash != null) {
      _fieldCount++;
      position = reserveLengthField(dest, -1132698568);
      contentHash.toBytes(dest);
      patchLength(dest, position);
    }

    // contAt has no null state, so it is always written; with only owner and a three-entry uploads
    // list set, the count is 3 and the body holds contAt, owner, then uploads.
    _fieldCount++;
    position = reserveLengthField(dest, 1448410841);
    BufferCodec.putInt(contAt, dest);
    patchLength(dest, position);

    if (owner != null) {
      _fieldCount++;
      position = reserveLengthField(dest, 3355);
      owner.toBytes(dest);
      patchLength(dest, position);
    }
    if (uploads != null) {
      _fieldCount++;
      position = reserveLengthField(dest, -226643310);

      int _numpeers = uploads.size();
      BufferCodec.putVarInt(_numpeers, dest);

      Iterator _iterator = uploads.iterator();
      while (_iterator.hasNext()) {
        PeerInfoMessage psi = (PeerInfoMessage) _iterator.next();
        psi.toBytes(dest);
        _numpeers--;
      }
      assert _numpeers == 0;

      patchLength(dest, position);
    }

    // The count is cast to a byte, and this method writes at most five fields.
    writeBlocks(dest, (byte) _fieldCount, headerPosition, _size);

    return _size + 1;
  }
}
