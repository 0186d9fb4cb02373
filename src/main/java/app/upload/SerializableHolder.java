/*
 * Wraps an ElementKeyPair so it can be written to and read from a ByteBuffer. Both directions use
 * the pair's own encoding.
 */
package app.upload;

import app.job.ElementKeyPair;

import java.nio.ByteBuffer;

/** Serializable wrapper around an {@link ElementKeyPair}. */
public class SerializableHolder {
  public ElementKeyPair state;

  public SerializableHolder(ElementKeyPair state) {
    this.state = state;
  }
  
  public void toBytes(ByteBuffer dst) {
    state.toBytes(dst);
  }
  
  public static final SerializableHolder fromBytes(ByteBuffer src) {
    return new SerializableHolder(ElementKeyPair.readFrom(src));
  }
}
