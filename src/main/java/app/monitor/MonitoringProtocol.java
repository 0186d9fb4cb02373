package app.monitor;

import java.nio.ByteBuffer;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

/**
 * The messages of the MONITORING server: a report and its answer.
 */
public class MonitoringProtocol implements MessageDecoder {

	public Message decode(ByteBuffer b) {
		switch (Message.peekType(b)) {
		case ReportRequest.TYPE:
			return new ReportRequest(b);
		case ReportedReply.TYPE:
			return new ReportedReply(b);
		}
		return message.MessageFactory.parse(b);
	}
}
