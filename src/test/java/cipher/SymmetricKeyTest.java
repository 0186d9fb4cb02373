package cipher;

import static org.junit.Assert.*;

import com.lanladex.common.security.exception.BadPaddingRuntimeException;
import com.lanladex.common.security.exception.KeyVersionException;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class SymmetricKeyTest {

	private static final byte[] TEXT = "seventeen bytes!!".getBytes();

	private static SymmetricKey key(int seed) {
		byte[] k = new byte[16];
		Arrays.fill(k, (byte) seed);
		return SymmetricKey.fromBytes(k);
	}

	private static byte[] bytes(ByteBuffer b) {
		byte[] out = new byte[b.remaining()];
		b.get(out);
		return out;
	}

	@Test
	public void encryptsAndDecryptsBackWithAndWithoutIv() {
		SymmetricKey k = SymmetricKey.newDefaultKey();
		for (int[] iv : new int[][] { null, { 13 }, { 1, 2, 3, 4 } }) {
			ByteBuffer c = k.encrypt(ByteBuffer.wrap(TEXT), iv);
			assertEquals(BlockBoundary.nextBlockBoundary(TEXT.length), c.remaining());
			assertFalse(Arrays.equals(TEXT, Arrays.copyOf(c.array(), TEXT.length)));
			assertArrayEquals(TEXT, bytes(k.decrypt(c, iv)));
		}
		ByteBuffer out = ByteBuffer.allocate(32);
		k.encryptInPlace(ByteBuffer.wrap(TEXT), out, null);
		out.flip();
		assertArrayEquals(TEXT, bytes(k.decrypt(out, null)));
		byte[] block = Arrays.copyOf(TEXT, 16);
		assertArrayEquals(block, bytes(k.decryptRaw(k.encryptRaw(ByteBuffer.wrap(block)))));
	}

	@Test
	public void contentBlockTransformIsReversible() {
		SymmetricKey k = SymmetricKey.fromBytes(new byte[32]);
		byte[] block = new byte[64];
		Arrays.fill(block, (byte) 9);
		ByteBuffer encoded = ByteBuffer.allocate(64);
		k.decryptInPlace(ByteBuffer.wrap(block), encoded, new int[] { 3 });
		ByteBuffer back = ByteBuffer.allocate(64);
		k.decryptInPlaceRaw(ByteBuffer.wrap(encoded.array()), back, 3);
		assertFalse(Arrays.equals(block, encoded.array()));
		assertArrayEquals(block, back.array());
	}

	@Test(expected = BadPaddingRuntimeException.class)
	public void refusesTamperedData() {
		SymmetricKey k = key(5);
		ByteBuffer c = k.encrypt(ByteBuffer.wrap(TEXT), new int[] { 7 });
		c.array()[c.limit() - 1] ^= 1;
		k.decrypt(c, new int[] { 7 });
	}

	@Test
	public void encryptedKeyRefusesWrongKeyAndVersion() throws Exception {
		SymmetricKey parent = key(1), child = key(2);
		ByteBuffer buf = ByteBuffer.allocate(100);
		new EncryptedKey(parent, child).toBytes(buf);
		buf.flip();
		EncryptedKey link = EncryptedKey.fromBytes(buf);
		assertEquals(child, link.decryptKey(parent));
		try {
			link.decryptKey(key(3));
			fail("wrong key accepted");
		} catch (KeyVersionException expected) {
		}
		try {
			link.decryptKey(parent.nextVersion());
			fail("wrong key version accepted");
		} catch (KeyVersionException expected) {
		}
	}

	@Test
	public void serializesVersionsAndDerivesPasswordKeys() {
		SymmetricKey k = SymmetricKey.newDefaultKey();
		SymmetricKey next = k.nextVersion();
		assertFalse(next.equals(k));
		assertTrue(k.isPreviousVersionOf(next));
		assertTrue(k.isPreviousVersionOf(next.nextVersion()));
		assertFalse(next.isPreviousVersionOf(k));
		assertEquals(next, SymmetricKey.readKey(next.toBuffer()));
		assertEquals(18, next.getSerializedLength());
		assertEquals(SymmetricKey.fromPassword("u", "pw", (byte) 2), SymmetricKey.fromPassword("u", "pw", (byte) 2));
		assertFalse(SymmetricKey.fromPassword("u", "pw", (byte) 2).equals(SymmetricKey.fromPassword("u", "px", (byte) 2)));
	}
}
