/*
 * Request message carrying an optional array of element links between two optional signed
 * messages, encoded after the BaseRequest fields. The buffer constructor and toBytes handle them
 * in the same order: start signature, link array, end signature, each behind a presence byte of 0
 * or 1. onDone stores a new EmptyMessage in handler, and getResult always throws
 * NotPossibleException.
 */
package R;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import search.api.DoneListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SignedLinkListMessage extends BaseRequest  implements DoneListener {
  private AbstractSignedMessage signatureStart;
  private ElementLink[] links;
  private AbstractSignedMessage signatureEnd;

  private EmptyMessage handler;

  @Override
  public byte getType() {
    return 48;
  }

  public void onDone() {
    handler = new EmptyMessage();
  }

  @Override
  public PartitioningKey getResult() {
    throw new NotPossibleException();
  }

  public SignedLinkListMessage(ByteBuffer buf) {
    super(buf);
    assert buf!=null;

    if (buf.get() == 0) {
    signatureStart = null;
} else {
    signatureStart = AbstractSignedMessage.readMessage(buf);
}
    if (buf.get() == 0) {
    links = null;
} else {
    int cnt = BufferCodec.readCompactInt(buf);
    // The count is checked against the remaining bytes before allocating, so a corrupt negative or
    // oversized length throws BufferUnderflowException.
    if (cnt < 0 || cnt > buf.remaining()) {
    throw new BufferUnderflowException();
}
    links = new ElementLink[cnt];
    for (int i = 0; i < cnt; ++i) {
    links[i] = ElementLink.read(buf);
}
}
    if (buf.get() == 0) {
    signatureEnd = null;
} else {
    signatureEnd = AbstractSignedMessage.readMessage(buf);
}
  }

  @Override
  public void toBytes(ByteBuffer buf) {
    super.toBytes(buf);
    assert buf!=null;

    if (signatureStart == null) {
    buf.put((byte) 0);
} else {
    buf.put((byte) 1);
    signatureStart.toBytes(buf);
}
    if (links == null) {
    buf.put((byte) 0);
} else {
    buf.put((byte) 1);
    // The length goes first as a variable-length int, then each link's own encoding; a null
    // element would fail here with NullPointerException.
    BufferCodec.putVarInt(links.length, buf);
    for (ElementLink elem : links) {
    elem.toBytes(buf);
}
}
    if (signatureEnd == null) {
    buf.put((byte) 0);
} else {
    buf.put((byte) 1);
    signatureEnd.toBytes(buf);
}
  }

  @Override
  public String toString() {
    String res = super.toString();
    // Both signatures print under their own labels even when null, while the link list is left out
    // when null.
    res = res + "\t\taaaSignatureStartMarker: " + signatureStart + "\n";
    if (links != null) {
    res = res + "\t\tLink[" + links.length + "]:\n";
    for (ElementLink elem : links) {
    res = res + "\t\t\tvar2: " + elem + "\n";
}
}
    res = res + "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
    return res;
  }
}
