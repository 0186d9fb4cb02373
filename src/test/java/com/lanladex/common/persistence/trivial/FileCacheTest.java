package com.lanladex.common.persistence.trivial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCacheTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void restartAfterTheOldFileWasDeletedTakesTheRewrittenOne() throws Exception {
		File file = new File(tmp.getRoot(), "trivial");
		new FileCache(file).put(8, new byte[] { 0, 0, 0, 42 });
		// a rewrite stopped after the old file was deleted, before the rename
		assertTrue(file.renameTo(new File(file.getAbsolutePath() + ".repl")));
		assertArrayEquals(new byte[] { 0, 0, 0, 42 }, (byte[]) new FileCache(file).get(8));
	}
}
