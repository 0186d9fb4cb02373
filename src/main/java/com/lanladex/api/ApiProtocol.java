package com.lanladex.api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The framing of api messages on a connection. Each frame is a four byte length (of what follows),
 * a four byte sequence number, a kind byte and the body: for a command and an answer the message
 * (ApiMessage.toBytes), for an error the code (four bytes) and the text as a String item, for an
 * event the EventApiMessage. An answer, error or event carries the sequence number of the command
 * it belongs to.
 */
public final class ApiProtocol {

	public static final byte COMMAND = 0;
	public static final byte ANSWER = 1;
	public static final byte ERROR = 2;
	public static final byte EVENT = 3;

	/** largest frame accepted */
	public static final int MAX_FRAME = 16 * 1024 * 1024;

	private ApiProtocol() {
	}

	public static void writeMessage(DataOutputStream out, byte kind, int sequenceNumber, ApiMessage message) throws IOException {
		ByteBuffer body = ByteBuffer.allocate(message.getSize());
		message.toBytes(body);
		writeFrame(out, kind, sequenceNumber, body.array());
	}

	public static void writeError(DataOutputStream out, int sequenceNumber, CommandExecutionException e) throws IOException {
		String text = e.getMessage() == null ? "" : e.getMessage();
		ApiItem item = new ApiItem(text);
		ByteBuffer body = ByteBuffer.allocate(4 + item.getSize());
		body.putInt(e.getCode());
		item.toBytes(body);
		writeFrame(out, ERROR, sequenceNumber, body.array());
	}

	public static void writeEvent(DataOutputStream out, int sequenceNumber, EventApiMessage event) throws IOException {
		ByteBuffer body = ByteBuffer.allocate(EventApiMessage.SIZE);
		event.toBytes(body);
		writeFrame(out, EVENT, sequenceNumber, body.array());
	}

	private static void writeFrame(DataOutputStream out, byte kind, int sequenceNumber, byte[] body) throws IOException {
		synchronized (out) {
			out.writeInt(5 + body.length);
			out.writeInt(sequenceNumber);
			out.writeByte(kind);
			out.write(body);
			out.flush();
		}
	}

	/**
	 * Reads one frame.
	 * 
	 * @return the frame's bytes from the sequence number on
	 * @throws java.io.EOFException at the end of the stream
	 */
	public static ByteBuffer readFrame(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 5 || length > MAX_FRAME)
			throw new IOException("Bad frame length " + length);
		byte[] frame = new byte[length];
		in.readFully(frame);
		return ByteBuffer.wrap(frame);
	}

	/**
	 * Reads the error body of a frame (after sequence number and kind) into an exception.
	 */
	public static CommandExecutionException readError(ByteBuffer body) {
		int code = body.getInt();
		return new CommandExecutionException(code, (String) ApiItem.createFromData(body).getValue());
	}
}
