package net.stream.message;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

import transfer2.BufferedSequenceNumber;

public class DataMessageTest {

	@Test
	public void blockFromInsideAnArrayIsTheSameWhenSentAgain() {
		byte[] file = new byte[1500];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) i;
		}
		// Block 1 of the file: bytes 1024 to 1499.
		DataMessage block = new DataMessage(file, 1024, 1, new BufferedSequenceNumber(3), 9);
		for (int send = 0; send < 2; send++) {
			ByteBuffer out = ByteBuffer.allocate(2048);
			block.toBytes(out);
			out.flip();
			assertEquals(ByteBuffer.wrap(file, 1024, 476), new DataMessage(out).getPayload());
		}
	}
}
