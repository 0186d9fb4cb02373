package app.net.address;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.data.net.internal.addressing.GlobalAddress;
import com.lanladex.data.net.internal.addressing.mediation.MediationMessage;

import java.nio.ByteBuffer;

/**
 * Addresses are to be treated as immutable objects,
 * if you want to use them as a map key.
 */
public abstract class Address implements Comparable {
  /**
   * The first byte written must carry the type in its low three bits for readAddress.
   */
  public abstract void toBytes(ByteBuffer out);

  public static Address readAddress(ByteBuffer in) {
    // the low three bits hold the address type
    byte type = (byte) (in.get() & 0x7);
    switch (type) {
      case 1:
      case 0:
        return new GlobalAddress(in, type);
      case 2:
      case 5:
      case 3:
        return new MediationMessage(in, type);
      default:
        // Types 4, 6 and 7 are rejected here, even though they fit the mask.
        throw new ApplicationRuntimeException("Invalid address type " + type);
    }
  }

  public abstract boolean isSameAs(Address newAddress);

  public abstract boolean isReachable();

  public abstract byte[] getBytes();

  public abstract SimpleAddress copy();
}
