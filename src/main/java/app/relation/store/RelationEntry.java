/*
 * Represents one element's membership in a relation table: its element key, its own record, an
 * optional shared record, a flag byte and a bit array with one bit per record index of the table.
 * The ByteBuffer constructor and toBytes must agree on the layout, which starts with a version
 * byte of 1. The copies made by clone get their own bit array, while keys and records stay shared
 * by reference. The 0x02 flag both marks that a shared record exists and tells the reader that its
 * bytes follow.
 */
package app.relation.store;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.CommonUtils;

import app.access.ElementReference;

import java.nio.ByteBuffer;

/**
 * A entry of a relation.
 * Modifying methods return changed copies.
 */
public class RelationEntry implements Cloneable {

  /**
   * Bit 0x01 holds the active argument of the first constructor. Bit 0x02 is set by
   * withSharedRecord and decides whether a shared record is written and read.
   */
  private byte flags;

  private ElementKey elementKey;
  private ElementEntry ownRecord;

  // optional
  private ElementEntry sharedRecord;

  // one bit per record index of the owning table
  private BitArray bitSet;

  public RelationEntry(ElementReference reference, boolean active) {
    elementKey = reference.getSourceKey();
    ownRecord = reference.getKeyAndStamp();
    flags = active ? (byte) 1 : (byte) 0;

    // A new entry starts as a one-bit array with bit 0 set, so it belongs to record index 0, which
    // RelationTable treats as its primary record.
    bitSet = new BitArray(1);
    bitSet.set(0);
  }

  public RelationEntry(ByteBuffer buffer) {
    byte version = buffer.get();
    assert version == 1;

    flags = buffer.get();
    elementKey = ElementKey.createFromData(buffer);
    ownRecord = ElementEntry.read(buffer);
    // The shared record is present in the stream only when flag 0x02 was set at write time,
    // matching the order used in toBytes.
    if (CommonUtils.hasBits(flags, (byte) 0x02))
      sharedRecord = ElementEntry.read(buffer);

    bitSet = BitArray.readFrom(buffer);
  }


  /**
   * An index at or beyond the array size returns this same instance. Otherwise the bit is removed
   * on the clone's own bit array, which leaves this entry untouched.
   */
  public RelationEntry clearBit(int bitIndex) {
    if (bitIndex < bitSet.size()) {
      RelationEntry copy = this.clone();
      copy.bitSet.removeBit(bitIndex);
      return copy;
    } else return this;
  }

  public RelationEntry withSharedRecord(ElementEntry keyAndStamp) {
    RelationEntry copy = this.clone();

    // Setting 0x02 here makes toBytes emit the new shared record.
    copy.flags = CommonUtils.toggleBits(flags, (byte) 0x02, true);
    copy.sharedRecord = keyAndStamp;

    return copy;
  }

  public RelationEntry withBit(int bitIndex, boolean value) {
    RelationEntry copy = this.clone();
    // Growing copies every set bit into a new array of bitIndex + 1 bits. For example, size 1 with
    // bit 0 set and withBit(3, true) gives size 4 with bits 0 and 3 set. The array grows even when
    // value is false.
    if (bitIndex >= copy.bitSet.size()) {
      copy.bitSet = new BitArray(bitIndex + 1);
      for (int j = 0; j < this.bitSet.size(); j++)
        if (this.bitSet.isSet(j))
          copy.bitSet.set(j);
    }

    if (value) {
      copy.bitSet.set(bitIndex);
    } else {
      copy.bitSet.clearIfSet(bitIndex);
    }
    return copy;
  }

  public ElementKey getElementKey() {
    return elementKey;
  }

  public ElementEntry getSharedRecord() {
    return sharedRecord;
  }

  public ElementEntry getOwnRecord() {
    return ownRecord;
  }

  public ElementKey getOwnElementKey() {
    return ownRecord.getKey();
  }

  /**
   * Indices out of range, including the -1 that RelationTable.indexOfRecord returns for an unknown
   * key, give false instead of throwing.
   */
  public boolean isBitSet(int bitIndex) {
    if ((bitIndex >= 0) && (bitIndex < bitSet.size()) && bitSet.isSet(bitIndex))
      return true;
    else return false;
  }

  public boolean isFlagOneSet() {
    return CommonUtils.hasBits(flags, (byte) 0x01);
  }

  public boolean hasSharedRecord() {
    if (sharedRecord != null) return true;
    else
      return false;
  }

  /**
   * Layout is version 1, flags, element key, own record, the shared record only if flag 0x02 is
   * set, then the bit array.
   */
  public void toBytes(ByteBuffer dataOutputStream) {
    dataOutputStream.put((byte) 1);
    dataOutputStream.put(flags);

    elementKey.toBytes(dataOutputStream);
    ownRecord.toBytes(dataOutputStream);

    if (CommonUtils.hasBits(flags, (byte) 0x2))
      sharedRecord.toBytes(dataOutputStream);
    bitSet.toBytes(dataOutputStream);
  }

  public static RelationEntry readFrom(ByteBuffer buffer) {
    return new RelationEntry(buffer);
  }

  @Override
  public RelationEntry clone() {
    try {
      // super.clone copies fields shallowly, so the bit array is cloned separately. Without that,
      // changing bits on a copy would also change them on this entry.
      final RelationEntry entry = (RelationEntry) super.clone();
      entry.bitSet = this.bitSet.clone();
      return entry;
    } catch (CloneNotSupportedException e) {
      throw new ApplicationRuntimeException(e);
    }
  }
}
