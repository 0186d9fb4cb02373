package solrira.internal.files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solrira.exception.BasicFileOperationDatabaseException;

public class LockTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void lockCreatesFileAndReleaseDeletesIt() throws Exception {
		File dir = new File(tmp.getRoot(), "db");
		Lock lock = new Lock(dir, "test");
		File file = new File(dir, "test" + Lock.SUFFIX);
		assertTrue(file.exists());
		try {
			new Lock(dir, "test");
			fail("a held lock was taken twice");
		} catch (BasicFileOperationDatabaseException expected) {
		}
		lock.release();
		assertFalse(file.exists());
	}
}
