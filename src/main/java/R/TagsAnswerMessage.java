/*
 * Answer message holding one optional Snapshot, encoded as a presence byte followed by the
 * snapshot, and delivered to a TimeRangeListener on dispatch.
 */
package R;

import app.records.Snapshot;
import message.ProtocolMessage;
import search.api.TimeRangeListener;

import java.nio.ByteBuffer;

public class TagsAnswerMessage extends ProtocolMessage {
  private Snapshot tagsGeistAnswer;

  public TagsAnswerMessage(Snapshot tagsGeistAnswer) {
    this.tagsGeistAnswer = tagsGeistAnswer;
  }
	/**
	 * Any target that is not a TimeRangeListener causes ClassCastException, and a null snapshot is
	 * forwarded as is.
	 */
	@Override
	public void dispatch(Object target){
		((TimeRangeListener) target).onTimeRange(tagsGeistAnswer);

	}

  @Override
  public byte getType() {
    return 27;
  }

  public TagsAnswerMessage(ByteBuffer buf) {
    super(buf);
    assert buf!=null;

    if (buf.get() == 0) {
    tagsGeistAnswer = null;
} else {
    tagsGeistAnswer = Snapshot.read(buf);
}
  }

  @Override
  public void toBytes(ByteBuffer buf) {
    super.toBytes(buf);
    assert buf!=null;

    // Null is encoded as a single 0 byte, which the buffer constructor turns back into null.
    if (tagsGeistAnswer == null) {
    buf.put((byte) 0);
} else {
    buf.put((byte) 1);
    tagsGeistAnswer.toBytes(buf);
}
  }

  @Override
  public String toString() {
    String res = super.toString();
    res = res + "\t\ttagsgeistanswer0: " + tagsGeistAnswer + "\n";
    return res;
  }
}
