package app.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.domain.notifications.data.Action;
import com.lanladex.domain.notifications.data.Subscription;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import protocol.codec.Message;
import protocol.codec.MessageDecoder;

/**
 * Per server family: a request and its reply are written to bytes and read back by the family's
 * own factory as a message of the same class that writes the same bytes; a type the factory does
 * not know is refused.
 */
@RunWith(Parameterized.class)
public class MessageFamiliesTest {

	private static final ElementKey USER = new ElementKey(17, 4, (byte) 11);
	private static final ElementKey FOLDER = new ElementKey(5, 9, (byte) 1);
	private static final HashKey HASH = new HashKey(bytes(20, 7));
	private static final HashKey OTHER_HASH = new HashKey(bytes(20, 40));

	@Parameters(name = "{0}")
	public static Collection<Object[]> families() {
		return Arrays.asList(new Object[][] {
			{ "IDENTITY", new messages3.MessageFactory(),
				new messages3.StringKeyPairMessage("ann@example.org"),
				new messages3.ElementKeyPairMessage(USER, FOLDER) },
			{ "META", new app.messages3.MessageDecoder(),
				new app.messages3.KeyPairIntMessage(USER, FOLDER, 3),
				new app.messages3.ByteContainerMessage((app.rpc.command.ByteBlock) null) },
			{ "META seek", new app.messages3.MessageDecoder(),
				new app.messages3.ElementKeyMessage(FOLDER),
				new app.messages3.IntValueMessage(42) },
			{ "CONTENT", new messages4.MessageFactory(),
				new messages4.HashKeyMessage(HASH),
				new messages4.BooleanMessage(true) },
			{ "LIST", new messages5.MessageFactory(),
				new messages5.HashKeyFlagRequestMessage(HASH),
				new messages5.HashKeyFlagMessage(HASH, true) },
			{ "UPLOADAUTHORITY", new messages.MessageFactory(),
				new messages.ReducedHashKeyMessage(null, HASH, new PartialKey[0], true),
				new messages.UploadPermissionMessage((com.lanladex.data.misc.certificates.PermissionCertificate) null) },
			{ "QUOTA", new keymessages.MessageFactory(),
				read(new keymessages.MessageFactory(), 10, 0, 0, 0),
				new keymessages.ElementKeyListMessage(new ElementKey[] { USER, FOLDER }) },
			{ "MACHINE", new app.protocol.messages.MessageFactory(),
				new app.protocol.messages.ChunkedDataRequest(3),
				new app.protocol.messages.ByteArrayListMessage(1, new byte[][] { bytes(2, 1), bytes(1, 9) }, true) },
			{ "NOTIFICATION", new app.protocol.messages2.MessageFactory(),
				read(new app.protocol.messages2.MessageFactory(), 4, 0, 0),
				new app.protocol.messages2.SubscriptionListMessage(new Subscription[0]) },
			{ "NOTIFICATION folders", new app.protocol.messages2.MessageFactory(),
				new app.protocol.messages2.ElementKeyArrayMessage(new ElementKey[] { FOLDER }),
				new app.protocol.messages2.ActionDispatchMessage(new Action[0]) },
			{ "NOTIFICATION conflicts", new app.protocol.messages2.MessageFactory(),
				new app.protocol.messages2.DualElementKeyMessage(USER, FOLDER, 2, (byte) 1),
				new app.protocol.messages2.ActionListRequestB((Action[]) null) },
			{ "LISTCHECK", new app.protocol.packets.PacketDecoder(),
				new app.protocol.packets.HashKeyPairPacket(HASH, OTHER_HASH),
				new app.protocol.packets.KeyPairAckPacket() },
			{ "LOGGING", new app.message.MessageFactory(),
				new app.message.ProblemMessage((logging.LogEntry) null),
				new app.message.RegisterMessage() },
			{ "SEARCH", new R.MessageFactory(),
				new R.StringArrayMessage(USER, new String[] { "tag" }, new boolean[] { true }),
				new R.RelatedTagsAnswer((app.model.Bundle) null) },
		});
	}

	private final MessageDecoder factory;
	private final Message request;
	private final Message reply;

	public MessageFamiliesTest(String family, MessageDecoder factory, Message request, Message reply) {
		this.factory = factory;
		this.request = request;
		this.reply = reply;
	}

	@Test
	public void requestAndReplyComeBackAsTheyWereWritten() {
		assertEquals(request.getType() + 1, reply.getType());
		for (Message sent : new Message[] { request, reply }) {
			byte[] written = write(sent);
			ByteBuffer in = ByteBuffer.wrap(written);
			Message decoded = factory.decode(in);
			assertSame(sent.getClass(), decoded.getClass());
			assertEquals("bytes left unread", 0, in.remaining());
			assertArrayEquals(written, write(decoded));
		}
	}

	@Test
	public void unknownTypeIsRefused() {
		try {
			factory.decode(ByteBuffer.wrap(new byte[] { 127 }));
			fail("type 127 was decoded");
		} catch (ApplicationRuntimeException expected) {
			assertEquals("unknown message type: 127", expected.getMessage());
		}
	}

	private static Message read(MessageDecoder factory, int... body) {
		byte[] b = new byte[body.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) body[i];
		}
		return factory.decode(ByteBuffer.wrap(b));
	}

	private static byte[] write(Message m) {
		ByteBuffer out = ByteBuffer.allocate(4096);
		m.toBytes(out);
		out.flip();
		byte[] b = new byte[out.remaining()];
		out.get(b);
		return b;
	}

	private static byte[] bytes(int length, int seed) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) (seed + i);
		}
		return b;
	}
}
