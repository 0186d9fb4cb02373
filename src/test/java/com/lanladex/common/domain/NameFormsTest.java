package com.lanladex.common.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanladex.common.exception.InvalidFileNameException;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * Names parsed from strings, written and read back, and bad names refused.
 */
public class NameFormsTest {

	@Test
	public void namesParseAndReadBack() throws InvalidFileNameException {
		FileName name = new FileName("  Holiday (2).JPG.. ");
		assertEquals("Holiday (2).JPG", name.toString());
		assertEquals(".JPG", name.getExtension());
		assertEquals(FileTypes.IMAGE, TypeCodes.typeOf(name));

		ByteBuffer b = ByteBuffer.allocate(name.serializedLength());
		name.toBytes(b);
		b.flip();
		assertEquals(name, FileName.read(b));

		NodeName folder = new MinLengthName("a|b", true);
		b = ByteBuffer.allocate(folder.serializedLength());
		folder.toBytes(b);
		b.flip();
		assertEquals("a b", MinLengthName.readFrom(b).getName());
	}

	@Test
	public void badNamesAreRefused() {
		assertFalse(FileName.isValidName("a/b"));
		assertFalse(FileName.isValidName("   "));
		assertTrue(FileName.isValidName("a b"));
		assertEquals("Empty", FileName.fromAnyName("").getName());
		try {
			new NodeName("what?");
			throw new AssertionError("accepted an invalid name");
		} catch (InvalidFileNameException expected) {
		}
	}
}
