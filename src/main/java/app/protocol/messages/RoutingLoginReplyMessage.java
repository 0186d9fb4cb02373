/*
 * Carries one PeerStatus, possibly null, to a PeerStatusReceiver and serializes it behind a
 * presence byte.
 */
package app.protocol.messages;

import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;
import messages2.PeerStatus;
import messages2.PeerStatusReceiver;

import java.nio.ByteBuffer;

/**
 * <p>
 * Carries a routing login reply ({@link PeerStatus}).
 */
public class RoutingLoginReplyMessage extends ProtocolMessage {

	private PeerStatus routingLoginReply;

	public RoutingLoginReplyMessage(PeerStatus routingLoginReply) {
		super();
		this.routingLoginReply = routingLoginReply;
	}

	@Override
	public void dispatch(Object o) {
		((PeerStatusReceiver) o).onPeerStatus(this.routingLoginReply);
	}

	@Override
	public byte getType() {
		return 0x7;
	}

	public RoutingLoginReplyMessage(ByteBuffer buffer) {
		super(buffer);
		assert (buffer != null);
		if (0 == buffer.get()) {
			this.routingLoginReply = null;
		} else {
			// Reading goes through the shared ObjectSerializer's manager and casts the result,
			// while writing calls the reply's own toBytes, so both paths must produce and accept
			// the same bytes; a different object type here throws ClassCastException.
			this.routingLoginReply = (PeerStatus) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
		}

	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert (buffer != null);
		// A null reply is encoded as the single byte 0 with nothing after it.
		if (null == this.routingLoginReply) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			this.routingLoginReply.toBytes(buffer);
		}

	}

	@Override
	public String toString() {
		String ret = super.toString();
		ret += "\t\troutingloginreply0: " + routingLoginReply + "\n";
		return ret;

	}
}
