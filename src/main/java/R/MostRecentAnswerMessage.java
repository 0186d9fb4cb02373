/*
 * Answer message carrying one optional FixedBlockSet, written after the ProtocolMessage fields as
 * a presence byte followed by the set's own encoding.
 */
package R;

import blocks.FixedBlockSet;
import message.ProtocolMessage;
import search.api.PathListener;

import java.nio.ByteBuffer;

public class MostRecentAnswerMessage extends ProtocolMessage {
  private FixedBlockSet mostRecentAnswer;

  public MostRecentAnswerMessage(FixedBlockSet mostRecentAnswer) {
    super();
    this.mostRecentAnswer = mostRecentAnswer;
  }

	/**
	 * The target must implement PathListener or the cast throws ClassCastException; the set is
	 * passed on as is, including null when the presence byte was 0.
	 */
	@Override
	public void dispatch(Object target){
		((PathListener) target).onPath(mostRecentAnswer);

	}

  @Override
  public byte getType() {
    return 3;
  }

  public MostRecentAnswerMessage(ByteBuffer buf) {
    super(buf);
    assert buf!=null;

    if (buf.get() == 0) {
    mostRecentAnswer = null;
} else {
    mostRecentAnswer = FixedBlockSet.fromBuffer(buf);
}
  }

  @Override
  public void toBytes(ByteBuffer buf) {
    super.toBytes(buf);
    assert buf!=null;

    if (mostRecentAnswer == null) {
    buf.put((byte) 0);
} else {
    buf.put((byte) 1);
    mostRecentAnswer.toBytes(buf);
}
  }

  @Override
  public String toString() {
    String res = super.toString();
    res = res + "\t\tmostrecentanswer0: " + mostRecentAnswer + "\n";
    return res;
  }
}
