package com.lanladex.api;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;

import static org.junit.Assert.*;

/**
 * The binary form of api items and messages, and the framing of answers, errors and events.
 */
public class ApiProtocolTest {

	@Test
	public void typedItemsSurviveTheirBinaryForm() {
		ApiMessage message = new ApiMessage("cmd", 5, -7L, true, (byte) 3, null, "grüße");
		ByteBuffer data = ByteBuffer.allocate(message.getSize());
		message.toBytes(data);
		assertEquals(0, data.remaining());
		data.flip();
		assertArrayEquals(message.getItems(), ApiMessage.createFromData(data).getItems());
	}

	@Test
	public void badItemsAreRefused() {
		try {
			new ApiItem(1.5d);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			ApiItem.createFromData(ByteBuffer.wrap(new byte[] { 42 }));
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// a string claiming more bytes than there are
			ApiItem.createFromData(ByteBuffer.wrap(new byte[] { ApiItem.TYPE_STRING, 0, 0, 0, 9, 'a' }));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void framesCarrySequenceKindAndBody() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		ApiProtocol.writeMessage(out, ApiProtocol.ANSWER, 3, new ApiMessage(Boolean.TRUE));
		ApiProtocol.writeError(out, 4, new CommandExecutionException(102, "no session"));
		ApiProtocol.writeEvent(out, 5, new EventApiMessage(9, (byte) 1, 64));

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		ByteBuffer frame = ApiProtocol.readFrame(in);
		assertEquals(3, frame.getInt());
		assertEquals(ApiProtocol.ANSWER, frame.get());
		assertEquals(Boolean.TRUE, ApiMessage.createFromData(frame).getItem(0));

		frame = ApiProtocol.readFrame(in);
		assertEquals(4, frame.getInt());
		assertEquals(ApiProtocol.ERROR, frame.get());
		CommandExecutionException e = ApiProtocol.readError(frame);
		assertEquals(102, e.getCode());
		assertEquals("no session", e.getMessage());

		frame = ApiProtocol.readFrame(in);
		assertEquals(5, frame.getInt());
		assertEquals(ApiProtocol.EVENT, frame.get());
		EventApiMessage event = EventApiMessage.createFromData(frame);
		assertEquals(9, event.getId());
		assertEquals(64, event.getValue());
	}
}
