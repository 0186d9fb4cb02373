/*
 * Answer message holding one optional RootDescriptor, encoded as a presence byte followed by the
 * descriptor, and handed to a ListingListener on dispatch.
 */
package R;

import metadata.RootDescriptor;
import search.api.ListingListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class SearchAnswerMessage2 extends ProtocolMessage {
  private RootDescriptor searchAnswer;

  public SearchAnswerMessage2(RootDescriptor searchAnswer) {
    this.searchAnswer = searchAnswer;
  }

	/**
	 * Casting to ListingListener fails with ClassCastException for any other target, and a null
	 * answer is forwarded unchanged.
	 */
	@Override
	public void dispatch(Object target){
		((ListingListener) target).onListing(searchAnswer);

	}

  @Override
  public byte getType() {
    return 9;
  }

  public SearchAnswerMessage2(ByteBuffer buf) {
    super(buf);
    assert buf!=null;

    if (buf.get() == 0) {
    searchAnswer = null;
} else {
    // Read only when the presence byte is nonzero, which matches the 1 written by toBytes.
    searchAnswer = RootDescriptor.readRoot(buf);
}
  }

  @Override
  public void toBytes(ByteBuffer buf) {
    super.toBytes(buf);
    assert buf!=null;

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
