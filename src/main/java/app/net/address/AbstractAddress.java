/*
 * Wraps a network endpoint together with a three-bit address type, and bases identity, ordering,
 * hashing, text and raw bytes on the local address, which by default is that endpoint. Subclasses
 * supply serialization through toBytes. create maps a type code to a handler class, and
 * createDefault builds a fixed default address. writeHeader emits a flag byte that describes the
 * sending node rather than this address.
 */
package app.net.address;

import bus.MessageBus;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.data.net.internal.addressing.AddressHandler;
import com.lanladex.data.net.internal.addressing.GlobalAddress;
import com.lanladex.data.net.internal.addressing.GlobalAddressHandler;
import com.lanladex.data.net.internal.addressing.mediation.ConfirmableMediationMessage;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public abstract class AbstractAddress extends Address {
  private com.lanladex.common.data.SimpleAddress endpoint;
  private byte type;

  public AbstractAddress(com.lanladex.common.data.SimpleAddress endpoint, byte type) {
    assert endpoint != null;
    // The type must fit in the low three bits (0 to 7), which matches the mask Address.readAddress
    // applies when decoding.
    assert (type & 0x7) == type;
    this.endpoint = endpoint;
    this.type = type;
  }

  public AbstractAddress(InetSocketAddress endpoint, byte type) {
    this(new com.lanladex.common.data.SimpleAddress(endpoint), type);
  }

  public AbstractAddress(ByteBuffer payload, byte type) {
    this(com.lanladex.common.data.SimpleAddress.createFromData(payload), type);
  }

  public boolean isReachable() {
    return true;
  }

  protected void setEndpoint(com.lanladex.common.data.SimpleAddress endpoint) {
    this.endpoint = endpoint;
  }

  public com.lanladex.common.data.SimpleAddress getEndpoint() {
    return endpoint;
  }

  /**
   * The identity methods below all go through this method, so a subclass that overrides it changes
   * equals, hashCode, compareTo, toString and getBytes together.
   */
  public com.lanladex.common.data.SimpleAddress getLocalAddress() {
    return getEndpoint();
  }

  @Override
  public SimpleAddress copy() {
    return new SimpleAddress(getLocalAddress(), getType());
  }

  public final byte getType() {
    return type;
  }

  /**
   * Codes 4, 6 and 7 have no name here and give "?"; code 4 is the one writeHeader uses when not
   * connected.
   */
  public String getTypeString() {
    switch (getType()) {
      case 0:
        return "perfect";
      case 1:
        return "super";
      case 2:
        return "hp";
      case 3:
        return "bad";
      case 5:
        return "super without loopback";
      default:
        return "?";
    }
  }

  /**
   * The byte has the high bit set and the bus's own address type in the low bits, so own type 1
   * gives 0x81; this address's own type is not written.
   */
  public void writeHeader(ByteBuffer out, MessageBus messageBus, boolean includeRoutingEntity) throws NotConnectedToNetworkException {
    byte flags = (byte) 0x80;
    try {
      flags |= messageBus.getOwnAddress().getType();
    } catch (NotConnectedToNetworkException e) {
      // not connected: high bit plus type 4
      flags = (byte) 0x84;
    }
    out.put(flags);
  }

  /**
   * Types 2, 3 and 5 all yield a ConfirmableMediationMessage, 0 and 1 a GlobalAddressHandler, and
   * any other type null, so callers must handle a null result.
   */
  public static AddressHandler create(com.lanladex.common.data.SimpleAddress from, byte type) {
    switch (type) {
      case 5:
        return new ConfirmableMediationMessage(from, type);
      case 2:
      case 3:
        return new ConfirmableMediationMessage(from, type);
      case 0:
      case 1:
        return new GlobalAddressHandler(from, type);
      default:
        return null;
    }
  }

  @Override
  public boolean equals(Object o) {
    // Equality ignores the type, so two addresses with the same local address but different types
    // are equal, which keeps it consistent with hashCode.
    if (o instanceof AbstractAddress) {
      return getLocalAddress().equals(((AbstractAddress) o).getLocalAddress());
    }
    return false;
  }

  public int compareTo(Object o) {
    if (o instanceof AbstractAddress) {
      return getLocalAddress().compareTo(((AbstractAddress) o).getLocalAddress());
    }
    throw new RuntimeException(this + " and " + o + " are incomparable");
  }

  @Override
  public int hashCode() {
    return getLocalAddress().hashCode();
  }

  @Override
  public boolean isSameAs(Address otherAddress) {
    if (otherAddress == null) return false;

    AbstractAddress peerAddress = (AbstractAddress) otherAddress;
    return getLocalAddress().sameSubnet(peerAddress.getLocalAddress());
  }

  @Override
  public String toString() {
    return getLocalAddress().toString();
  }

  @Override
  public byte[] getBytes() {
    return getLocalAddress().getAddressBytes();
  }

  public static AbstractAddress createDefault() {
    byte[] ipb = new byte[4];
    ipb[0] = 10;
    return new GlobalAddress(new com.lanladex.common.data.SimpleAddress(ipb, 7777), (byte) 0);
  }
}
