package app.net.address;

import com.lanladex.common.data.Endpoint;

import java.nio.ByteBuffer;

public class SimpleAddress extends AbstractAddress {
  public SimpleAddress(Endpoint endpoint, byte type) {
    super(endpoint, type);
  }

  @Override
  public void toBytes(ByteBuffer out) {
    out.put(getType());
    getLocalAddress().toBytes(out);
  }

  public static SimpleAddress readPlain(ByteBuffer in) {
    // The whole byte is taken as the type, unlike Address.readAddress, which keeps only the low
    // three bits.
    byte type = in.get();
    Endpoint endpoint = Endpoint.createFromData(in);
    return new SimpleAddress(endpoint, type);
  }

  @Override
  public String toString() {
    return getEndpoint().toString() + " (" + getTypeString() + ")";
  }
}
