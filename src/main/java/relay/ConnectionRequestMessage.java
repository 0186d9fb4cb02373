/*
 * Relay message of type 80 asking for a connection to a target address. The sender fills in the
 * id, relay, answer port and, at most once, the source address. PingMessage later builds its
 * addresses from such a request. On the wire the two ints come first, followed by relay, source
 * and target as optional addresses behind presence bytes.
 */
package relay;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.tools.BufferCodec;
import protocol.codec.Message;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class ConnectionRequestMessage extends Message {

  private SimpleAddress target;
  private SimpleAddress source;
  private SimpleAddress relay;
  private int id;
  private int answerTargetPort;
  /**
   * Sets only the target. The id and answer port stay zero and the other addresses stay null until
   * their setters run.
   */
  public ConnectionRequestMessage(SimpleAddress target){
    this.target = target;
  }

  /**
   * PingMessage reads this value: zero keeps the source's own port for the answer, and any other
   * value replaces that port in pongTarget.
   */
  public void setAnswerTargetPort(int answerTargetPort){
    this.answerTargetPort = answerTargetPort;
  }

  /**
   * Takes effect only while source is null. A later call, or one on a message whose source came
   * from the buffer, changes nothing.
   */
  public void setSourceAddress(InetSocketAddress address){
    if(this.source == null) source = new SimpleAddress(address);
  }

  public byte getType() {
    return 80;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public SimpleAddress getRelay() {
    return relay;
  }

  public void setRelay(SimpleAddress relay) {
    this.relay = relay;
  }

  public int getAnswerTargetPort() {
    return answerTargetPort;
  }

  public SimpleAddress getSource() {
    return source;
  }

  public SimpleAddress getTarget() {
    return target;
  }

  public ConnectionRequestMessage(ByteBuffer bb) {
    super(bb);
    assert (bb != null);
    // Must match the order in toBytes: answer port, id, then relay, source and target.
    answerTargetPort = BufferCodec.readIntValue(bb);
    id = BufferCodec.readIntValue(bb);
    if (bb.get() == 0) {
      relay = null;
    } else {
      relay = SimpleAddress.createFromData(bb);
    }
    if (bb.get() == 0) {
      source = null;
    } else {
      source = SimpleAddress.createFromData(bb);
    }
    if (bb.get() == 0) {
      target = null;
    } else {
      target = SimpleAddress.createFromData(bb);
    }
  }

  public void toBytes(ByteBuffer bb) {
    super.toBytes(bb);
    assert (bb != null);
    BufferCodec.putInt(answerTargetPort, bb);
    BufferCodec.putInt(id, bb);
    if (relay == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      relay.toBytes(bb);
    }
    if (source == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      source.toBytes(bb);
    }
    if (target == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      target.toBytes(bb);
    }
  }

  public String toString() {
    String res = super.toString();
    res += "\t\tanswerTargetPort: " + this.answerTargetPort + "\n";
    res += "\t\tid: " + this.id + "\n";
    res += "\t\trelay: " + this.relay + "\n";
    res += "\t\tsource: " + this.source + "\n";
    res += "\t\ttarget: " + this.target + "\n";
    return res;
  }

}
