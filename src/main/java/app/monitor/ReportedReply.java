package app.monitor;

import java.nio.ByteBuffer;

import message.ProtocolMessage;

/**
 * The answer to {@link ReportRequest}.
 */
public class ReportedReply extends ProtocolMessage {

	static final byte TYPE = 1;

	public ReportedReply() {
	}

	public ReportedReply(ByteBuffer buffer) {
		super(buffer);
	}

	@Override
	public byte getType() {
		return TYPE;
	}

	@Override
	public void dispatch(Object listener) {
		((ReportListener) listener).onReport();
	}
}
