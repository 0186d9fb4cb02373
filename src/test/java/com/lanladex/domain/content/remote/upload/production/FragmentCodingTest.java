package com.lanladex.domain.content.remote.upload.production;

import static org.junit.Assert.assertArrayEquals;

import fec.bench.FecCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * A file cut into fragments as the fragment factory cuts it (unit j of every encoded block goes to
 * fragment j) is rebuilt, as the block assembler rebuilds it, from any m of the n fragments.
 */
public class FragmentCodingTest {
	private static final int M = 4, N = 12, UNIT = 64;

	@Test
	public void anySufficientSubsetRebuildsTheFile() {
		Random random = new Random(7);
		byte[] file = new byte[M * UNIT * 3 - 100];
		random.nextBytes(file);
		int blocks = (file.length + M * UNIT - 1) / (M * UNIT);
		int[] all = new int[N];
		for (int i = 0; i < N; i++) {
			all[i] = i;
		}
		FecCodec codec = new FecCodec(M, N, UNIT);
		byte[][] fragments = new byte[N][blocks * UNIT];
		for (int b = 0; b < blocks; b++) {
			byte[] block = new byte[M * UNIT];
			System.arraycopy(file, b * block.length, block, 0, Math.min(block.length, file.length - b * block.length));
			byte[] units = codec.encodeBytes(block, all);
			for (int j = 0; j < N; j++) {
				System.arraycopy(units, j * UNIT, fragments[j], b * UNIT, UNIT);
			}
		}
		for (int round = 0; round < 5; round++) {
			List<Integer> order = new ArrayList<Integer>();
			for (int i = 0; i < N; i++) {
				order.add(i);
			}
			Collections.shuffle(order, random);
			int[] chosen = new int[M];
			for (int i = 0; i < M; i++) {
				chosen[i] = order.get(i);
			}
			byte[] rebuilt = new byte[blocks * M * UNIT];
			for (int b = 0; b < blocks; b++) {
				ByteBuffer[] units = new ByteBuffer[M];
				for (int i = 0; i < M; i++) {
					units[i] = ByteBuffer.wrap(fragments[chosen[i]], b * UNIT, UNIT).slice();
				}
				byte[] block = codec.decodeBuffers(chosen.clone(), units);
				System.arraycopy(block, 0, rebuilt, b * M * UNIT, M * UNIT);
			}
			byte[] data = new byte[file.length];
			System.arraycopy(rebuilt, 0, data, 0, data.length);
			assertArrayEquals("fragments " + order.subList(0, M), file, data);
		}
	}
}
