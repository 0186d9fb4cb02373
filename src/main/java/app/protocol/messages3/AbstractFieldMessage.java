/*
 * Decodes a count byte and then tagged, length-prefixed fields, passing each one to addBlock and
 * readBlock without interpreting it. On encoding it reserves the count byte and passes a count of
 * zero to writeBlocks.
 */
package app.protocol.messages3;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

/**
 * All special messages that contain only additional fields and no default fields should
 * derive from this class.
 */
public abstract class AbstractFieldMessage extends SerialObject {
  @Override
  public int getSizeHint(ByteBuffer payload) {
    int _size = super.getSizeHint(payload);
    byte _numPayloadFields = payload.get();
    for (int _nFields = 0; _nFields < _numPayloadFields; _nFields++) {
      //read field
      int fieldLength = BufferCodec.readSerialized(payload);
      int fieldType = payload.getInt();
      int oldpos = payload.position();
      addBlock(payload, fieldLength, fieldType, _size);
      readBlock(payload, oldpos, fieldLength, fieldType);
    }
    // The extra one accounts for the field-count byte read after the superclass part.
    return 1 + _size;
  }

  @Override
  public int getBodySize(ByteBuffer dest) {
    int _fieldCount = 0;
    int _size = super.getBodySize(dest);
    int headerPosition = reserveByte(dest);

    writeBlocks(dest, (byte) _fieldCount, headerPosition, _size);

    return _size + 1;
  }
}
