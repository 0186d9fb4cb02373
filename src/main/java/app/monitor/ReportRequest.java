package app.monitor;

import app.messages.FlaggedMessage;

import com.lanladex.common.compiler.serialization.SerialObject;

import java.nio.ByteBuffer;

import message.ReplyMessage;

/**
 * Reports one monitoring sample. Answered by {@link ReportedReply}.
 */
public class ReportRequest extends ReplyMessage {

	static final byte TYPE = 0;

	private FlaggedMessage sample;

	public ReportRequest(FlaggedMessage sample) {
		this.sample = sample;
	}

	public ReportRequest(ByteBuffer buffer) {
		super(buffer);
		sample = (FlaggedMessage) SerialObject.readObject(buffer);
	}

	public FlaggedMessage getSample() {
		return sample;
	}

	@Override
	public byte getType() {
		return TYPE;
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		sample.toBytes(buffer);
	}
}
