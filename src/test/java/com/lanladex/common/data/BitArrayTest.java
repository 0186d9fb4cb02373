package com.lanladex.common.data;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * Bit arrays as relation entries store them, followed by other data in the same buffer.
 */
public class BitArrayTest
{
	@Test
	public void anArrayWhoseLastBitWasRemovedLeavesTheFollowingDataIntact()
	{
		BitArray bits = new BitArray(1);
		bits.set(0);
		bits.removeBit(0);

		ByteBuffer b = ByteBuffer.allocate(64);
		bits.toBytes(b);
		b.putInt(12345);
		b.flip();

		assertEquals(0, BitArray.readFrom(b).size());
		assertEquals(12345, b.getInt());
		assertEquals(0, b.remaining());
	}
}
