/*
 * Carries an optional FragmentInfo, an optional HashKey, an optional SimpleAddress and a short,
 * and serves as a FailureCallback. Dispatching a FragmentAckPacket to it calls onFailure, which
 * stores a new FragmentAckPacket in ackPacket. The ByteBuffer constructor and toBytes share one
 * wire order after the BasePacket header: fragment, hash key and address, each preceded by a
 * presence byte, then the short.
 */
package app.protocol.packets;

import app.listcheck.FailureCallback;
import app.net.address.SimpleAddress;
import fragments.FragmentInfo;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

/**
 * protocolmessage that carries a fragment tuple, a hash key, an address and a short value.
 */
public class FragmentTuplePacket extends BasePacket implements FailureCallback {

  private HashKey hashKey;

  private short shortValue;

  private FragmentInfo fragmentTuple;

  private SimpleAddress persistedAddress;

  /**
   * reply packet created when the failure callback fires
   */
  private FragmentAckPacket ackPacket;

  /**
   * The parameter order differs from the wire order, which puts the fragment first and the short
   * last.
   */
  public FragmentTuplePacket(HashKey hashKey, short shortValue, FragmentInfo fragmentTuple,
      SimpleAddress persistedAddress) {

    this.hashKey = hashKey;
    this.shortValue = shortValue;
    this.fragmentTuple = fragmentTuple;
    this.persistedAddress = persistedAddress;
  }

  @Override public byte getType() {
    return 4;
  }

  /**
   * Each call replaces ackPacket with a fresh, empty FragmentAckPacket.
   */
  @Override public void onFailure() {
    this.ackPacket = new FragmentAckPacket();
  }

  /**
   * Always throws NotPossibleException; this packet offers no partitioning key.
   */
  @Override public PartitioningKey getResult() {
    throw new NotPossibleException();
  }

  public FragmentTuplePacket(ByteBuffer buffer) {
    super(buffer);
    assert buffer != null;
    if ((buffer.get() == 0)) {
      this.fragmentTuple = null;
    } else {
      this.fragmentTuple = FragmentInfo.read(buffer);
    }
    if ((buffer.get() == 0)) {
      this.hashKey = null;
    } else {
      this.hashKey = HashKey.createFromData(buffer);
    }
    // A zero byte leaves the address null; otherwise SimpleAddress.readPlain reads it before the
    // trailing short.
    if ((buffer.get() == 0)) {
      this.persistedAddress = null;
    } else {
      this.persistedAddress = SimpleAddress.readPlain(buffer);
    }
    // The short has no presence byte, so it is always read, even when the optional fields before
    // it were absent.
    this.shortValue = BufferCodec.readShort(buffer);
  }

  @Override public void toBytes(ByteBuffer buffer) {
    super.toBytes(buffer);
    assert buffer != null;
    if ((this.fragmentTuple == null)) {
      buffer.put((byte) 0);
    } else {
      buffer.put((byte) 1);
      this.fragmentTuple.toBytes(buffer);
    }
    if ((this.hashKey == null)) {
      buffer.put((byte) 0);
    } else {
      buffer.put((byte) 1);
      this.hashKey.toBytes(buffer);
    }
    if ((this.persistedAddress == null)) {
      buffer.put((byte) 0);
    } else {
      buffer.put((byte) 1);
      this.persistedAddress.toBytes(buffer);
    }
    BufferCodec.putShort(this.shortValue, buffer);
  }

  @Override public String toString() {
    String str = super.toString();
    str = str + "\t\tfragmenttupel3: " + this.fragmentTuple + "\n";
    str = str + "\t\thashkey1: " + this.hashKey + "\n";
    str = str + "\t\tpersistedaddress4: " + this.persistedAddress + "\n";
    str = str + "\t\tshort2: " + this.shortValue + "\n";
    return str;
  }
}
