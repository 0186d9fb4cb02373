package app.message2;

import static org.junit.Assert.assertEquals;

import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

import org.junit.Test;

public class DeliveryMessageTest {

	@Test
	public void replyToAMessageThatReachedItsRecipientIsSentAsDelivered() {
		ByteBuffer out = ByteBuffer.allocate(256);
		new DeliveryMessage(41, new ElementKey(17, 4, (byte) 11)).toBytes(out);
		assertEquals("delivered flag, the last byte written", 1, out.get(out.position() - 1));
	}
}
