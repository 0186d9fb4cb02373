package app.quickjob;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.cache.FileCache;
import app.settings.AppDirectories;
import app.settings.PreferenceStore;
import app.settings.UserDirectories;
import chunk.PlainChunk;
import com.lanladex.application.TestApplicationInfo;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.ProgressAdapter;
import com.lanladex.domain.content.cache.data.DatabaseLocalFile;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A small download whose bytes cannot be stored ends the call that waits for it, with the failure.
 */
public class SmallDownloadTest {

	@Rule public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void failedStoreEndsTheWaitingExecute() throws Exception {
		final Map<String, Object> values = new HashMap<String, Object>();
		PreferenceStore store = new PreferenceStore() {
			public void setProperty(String k, Object v) { values.put(k, v); }
			public Object getProperty(String k) { return values.get(k); }
			public void close() {}
		};
		TestApplicationInfo info = new TestApplicationInfo(new String[0], "") {
			public File getBasePath() { return dir.getRoot(); }
		};
		FileCache cache = new FileCache(new UserDirectories(AppDirectories.from(info), new preferences.Settings(store, info), info));
		// The cache's database is shut, so storing the downloaded bytes fails with an I/O error.
		cache.getSmallDatabase();
		cache.shutdown();
		HashKey hash = new HashKey(new byte[20]);
		final SmallDownload job = new SmallDownload(new PlainChunk(hash, 3), new DatabaseLocalFile(cache, hash, 3),
				new KeyKey(new ElementKey(1, 7, (byte) 11)), 0L);
		final Exception[] thrown = new Exception[1];
		Thread waiter = new Thread() {
			public void run() {
				try {
					job.execute(new ProgressAdapter());
				} catch (Exception e) {
					thrown[0] = e;
				}
			}
		};
		waiter.setDaemon(true);
		waiter.start();
		while (waiter.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		job.onBytes(new byte[] { 1, 2, 3 });
		waiter.join(5000);
		assertFalse("execute still waits", waiter.isAlive());
		assertTrue(thrown[0] instanceof FeedbackException);
	}
}
