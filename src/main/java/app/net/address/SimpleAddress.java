/*
 * Concrete address that serializes as a raw type byte followed by the endpoint, which readPlain
 * reads back in the same order.
 */
package app.net.address;


import java.nio.ByteBuffer;

public class SimpleAddress extends AbstractAddress {
  public SimpleAddress(com.lanladex.common.data.SimpleAddress endpoint, byte type) {
    super(endpoint, type);
  }

  @Override
  public void toBytes(ByteBuffer out) {
    out.put(getType());
    getLocalAddress().toBytes(out);
  }

  public static SimpleAddress readPlain(ByteBuffer in) {
    // The type byte is taken as is, without the three-bit mask that Address.readAddress applies.
    byte type = in.get();
    com.lanladex.common.data.SimpleAddress endpoint = com.lanladex.common.data.SimpleAddress.createFromData(in);
    return new SimpleAddress(endpoint, type);
  }

  @Override
  public String toString() {
    return getEndpoint().toString() + " (" + getTypeString() + ")";
  }
}
