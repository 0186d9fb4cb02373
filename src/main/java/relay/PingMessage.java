/*
 * Relay ping of type 96 built from a ConnectionRequestMessage. It takes over the request's id,
 * source and target and works out the address the answer goes to. Only the id and the three ping
 * and pong addresses are encoded. The address and the two ports are set locally.
 */
package relay;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.tools.BufferCodec;
import protocol.codec.Message;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class PingMessage extends Message {

  /**
   * targetPort, sourcePort and address live only in memory. toBytes leaves them out, so a decoded
   * ping has them at zero or null.
   */
  private int targetPort;
  private int sourcePort;
  private SimpleAddress address;
  private int id;
  private SimpleAddress pingTarget;
  private SimpleAddress pingSource;
  private SimpleAddress pongTarget;

  /**
   * When the answer port is non-zero, the request's source must be set, because getSource() is
   * dereferenced.
   */
  public PingMessage(ConnectionRequestMessage req) {
    this.id = req.getId();
    this.pingSource = req.getSource();
    this.pingTarget = req.getTarget();
    // pongTarget starts as the request source; when an answer port is set it gets its own copy
    // with that port, so pingSource and the request keep theirs.
    this.pongTarget = req.getSource();

    if(req.getAnswerTargetPort() != 0) {
      // For a source at port 4000 with answer port 5000, pongTarget gets a copy of the same
      // address bytes with port 5000.
      pongTarget = new SimpleAddress(req.getSource().getAddressBytes().clone(), req.getAnswerTargetPort());
    }
  }

  /**
   * Wraps the given socket address in a new SimpleAddress, replacing any earlier one.
   */
  public void setAddress(InetSocketAddress address) {
    this.address = new SimpleAddress(address);
  }

  public void setSourcePort(int sourcePort) {
    this.sourcePort = sourcePort;
  }

  public int getSourcePort() {
    return sourcePort;
  }

  public void setTargetPort(int targetPort) {
    this.targetPort = targetPort;
  }

  public byte getType() {
    return 96;
  }

  public int getId() {
    return id;
  }

  public SimpleAddress getPingSource() {
    return pingSource;
  }

  public SimpleAddress getPingTarget() {
    return pingTarget;
  }

  public SimpleAddress getPongTarget() {
    return pongTarget;
  }

  /**
   * Reads the id, then pingSource, pingTarget and pongTarget, each optional behind a presence
   * byte, matching toBytes.
   */
  public PingMessage(ByteBuffer bb) {
    super(bb);
    assert (bb != null);
    id = BufferCodec.readIntValue(bb);
    if (bb.get() == 0) {
      pingSource = null;
    } else {
      pingSource = SimpleAddress.createFromData(bb);
    }
    if (bb.get() == 0) {
      pingTarget = null;
    } else {
      pingTarget = SimpleAddress.createFromData(bb);
    }
    if (bb.get() == 0) {
      pongTarget = null;
    } else {
      pongTarget = SimpleAddress.createFromData(bb);
    }
  }

  public void toBytes(ByteBuffer bb) {
    super.toBytes(bb);
    assert (bb != null);
    BufferCodec.putInt(id, bb);
    if (pingSource == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      pingSource.toBytes(bb);
    }
    if (pingTarget == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      pingTarget.toBytes(bb);
    }
    if (pongTarget == null) {
      bb.put((byte) 0);
    } else {
      bb.put((byte) 1);
      pongTarget.toBytes(bb);
    }
  }

  public String toString() {
    String res = super.toString();
    res += "\t\tid: " + this.id + "\n";
    res += "\t\tpingSource: " + this.pingSource + "\n";
    res += "\t\tpingTarget: " + this.pingTarget + "\n";
    res += "\t\tpongTarget: " + this.pongTarget + "\n";
    return res;
  }

}
