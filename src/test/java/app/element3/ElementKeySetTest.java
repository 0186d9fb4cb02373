package app.element3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * A folder's access list: children added, found, renamed and removed, flagged keys filtered, and
 * the list written to bytes and read back equal.
 */
public class ElementKeySetTest {

	private static final ElementKey FILE_A = new ElementKey(10, 1, (byte) 5);
	private static final ElementKey FILE_B = new ElementKey(11, 1, (byte) 5);
	private static final ElementKey FOLDER = new ElementKey(12, 1, (byte) 6);

	@Test
	public void childrenAreAddedFoundRenamedAndRemoved() {
		ElementKeySet set = new ElementKeySet();
		assertTrue(set.addKey(FILE_A));
		assertTrue(set.addKey(FOLDER));
		// a key is held once
		assertFalse(set.addKey(FILE_A));
		assertEquals(2, set.getKeys().length);

		assertTrue(set.contains(FILE_A));
		assertEquals(FOLDER, set.getKeyOfType((byte) 6));
		assertTrue(set.containsType((byte) 5));

		set.replaceKey(FILE_A, FILE_B);
		assertFalse(set.contains(FILE_A));
		assertTrue(set.contains(FILE_B));

		set.removeKey(FILE_B);
		assertFalse(set.containsType((byte) 5));
		assertNull(set.getKeyOfType((byte) 5));
		assertEquals(1, set.getKeys().length);
	}

	@Test
	public void flaggedKeysAreLeftOutUnlessAskedFor() {
		ElementKeySet set = new ElementKeySet();
		set.addKey(FILE_A);
		set.setKeyFlag(FILE_A, true);
		assertTrue(set.hasType(true, (byte) 5));
		assertFalse(set.hasType(false, (byte) 5));
		assertTrue(set.getKeysOfTypesFiltered(false, (byte) 5).isEmpty());
		assertEquals(1, set.getKeysOfTypes((byte) 5).size());
	}

	@Test
	public void writtenAndReadBackEqual() {
		ElementKeySet set = new ElementKeySet();
		set.addKey(FILE_A);
		set.addKey(FOLDER);
		set.setKeyFlag(FOLDER, true);

		ByteBuffer buffer = ByteBuffer.allocate(512);
		set.toBytes(buffer);
		buffer.flip();
		ElementKeySet read = ElementKeySet.fromBuffer(buffer);

		assertFalse(buffer.hasRemaining());
		assertArrayEquals(set.getKeys(), read.getKeys());
		assertFalse(read.hasType(false, (byte) 6));
		assertTrue(read.hasType(false, (byte) 5));
	}
}
