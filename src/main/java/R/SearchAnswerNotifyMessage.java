/*
 * Answer message with the same single-field layout as SearchAnswerMessage2, a presence byte then a
 * RootDescriptor, but with type code 21 and delivery to an ErrorListener.
 */
package R;

import metadata.RootDescriptor;
import search.api.ErrorListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class SearchAnswerNotifyMessage extends ProtocolMessage {
  private RootDescriptor searchAnswer;

  public SearchAnswerNotifyMessage(RootDescriptor searchAnswer) {
    this.searchAnswer = searchAnswer;
  }

	/**
	 * The target must implement ErrorListener, otherwise the cast throws ClassCastException; a
	 * null descriptor is passed on as well.
	 */
	@Override
	public void dispatch(Object target){
		((ErrorListener) target).onError(searchAnswer);

	}

  @Override
  public byte getType() {
    return 21;
  }

  public SearchAnswerNotifyMessage(ByteBuffer buf) {
    super(buf);
    assert buf!=null;

    if (buf.get() == 0) {
    searchAnswer = null;
} else {
    searchAnswer = RootDescriptor.readRoot(buf);
}
  }

  @Override
  public void toBytes(ByteBuffer buf) {
    super.toBytes(buf);
    assert buf!=null;

    // A null descriptor becomes a single 0 byte with nothing after it.
    if (searchAnswer == null) {
    buf.put((byte) 0);
} else {
    buf.put((byte) 1);
    searchAnswer.toBytes(buf);
}
  }

  @Override
  public String toString() {
    String res = super.toString();
    res = res + "\t\tsearchanswer0: " + searchAnswer + "\n";
    return res;
  }
}
