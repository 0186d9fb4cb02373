package com.lanladex.common.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Keys parsed from their string forms and printed back, as the ElementKey and KeyKey mains do.
 */
public class KeyFormsTest {

	/** What a main prints, read as UTF-8, its line ends as \n; snowball's StemmerMainTest runs its main here too. */
	public static String runMain(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
	}

	@Test
	public void mainsPrintParsedKeys() {
		assertEquals("[1,-9,34]-[1,-9,34]\n[1,-9,34]-[1,-9,34]\n", runMain(new Runnable() {
			public void run() {
				KeyKey.main(new String[0]);
			}
		}));
		short mini = ElementKey.createFromString("1,9726,11").getMiniKey();
		assertEquals(mini + "\n", runMain(new Runnable() {
			public void run() {
				ElementKey.main(new String[0]);
			}
		}));
	}

	@Test
	public void stringFormsRoundTrip() {
		ElementKey key = ElementKey.createFromString("(41, 2; 11)");
		assertEquals("[41,2,11]", key.toIdentifierString());
		assertEquals(key, ElementKey.createFromIdentifierString(key.toIdentifierString()));

		KeyKey pair = new KeyKey(ElementKey.createFromString("1,2,11"), ElementKey.createFromString("7,3,18"));
		assertEquals("[1,2,11]-[7,3,18]", pair.toIdentifierString());
		assertEquals(pair, KeyKey.createFromIdentifierString(pair.toIdentifierString()));
		assertEquals(pair, KeyKey.createFromString("1,2,11-7,3,18"));

		ByteBuffer b = ByteBuffer.allocate(KeyKey.LEN);
		pair.toBytes(b);
		b.flip();
		assertEquals(pair, KeyKey.createFromData(b));
	}

	@Test
	public void selfOwnedKeyOwnsItself() {
		ElementKey user = ElementKey.createFromString("1,2,11");
		assertEquals(user, new KeyKey(ElementKey.NULL, user).getUser());
	}

	@Test
	public void badFormsAreRefused() {
		assertNull(ElementKey.createFromIdentifierString("1,2,11"));
		assertNull(ElementKey.createFromIdentifierString("[1,2]"));
		assertNull(ElementKey.createFromIdentifierString("[1,x,11]"));
		assertNull(KeyKey.createFromIdentifierString("[1,2,11][7,3,18]"));
		assertNull(KeyKey.createFromIdentifierString("[1,2,11]-[7,3]"));
		try {
			ElementKey.createFromString("1,2");
			throw new AssertionError("accepted a key without a type");
		} catch (java.util.NoSuchElementException expected) {
		}
	}
}
