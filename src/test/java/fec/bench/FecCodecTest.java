package fec.bench;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class FecCodecTest {

	private final Random rand = new Random(42);

	/** Encodes k blocks to n, then decodes from a random choice of count of them. */
	private void roundTrip(int k, int n, boolean code8, int count) {
		int size = 64;
		FecCodec codec = new FecCodec(k, n, size, code8);
		assertFalse(codec.isNative());
		byte[] data = new byte[k * size];
		rand.nextBytes(data);
		int[] all = new int[n];
		for (int i = 0; i < n; i++)
			all[i] = i;
		byte[] encoded = codec.encodeBytes(data, all);
		assertArrayEquals(Arrays.copyOf(data, data.length), Arrays.copyOf(encoded, data.length));
		for (int i = n - 1; i > 0; i--) {
			int j = rand.nextInt(i + 1);
			int t = all[i]; all[i] = all[j]; all[j] = t;
		}
		int[] picked = Arrays.copyOf(all, count);
		byte[] blocks = new byte[count * size];
		for (int i = 0; i < count; i++)
			System.arraycopy(encoded, picked[i] * size, blocks, i * size, size);
		codec.decodeBytes(blocks, picked);
		assertArrayEquals(data, blocks);
	}

	@Test
	public void rebuildsFromAnyKOfN() {
		for (int round = 0; round < 5; round++) {
			roundTrip(10, 30, true, 10);
			roundTrip(10, 300, false, 10);
		}
		roundTrip(64, 256, true, 64);
		roundTrip(1, 5, false, 1);
	}

	@Test(expected = IllegalArgumentException.class)
	public void failsWithFewerThanK() {
		roundTrip(10, 30, true, 9);
	}
}
