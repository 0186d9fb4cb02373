package solrira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solrira.exception.AbortVisitException;
import solrira.exception.DatabaseClosedDatabaseException;
import solrira.exception.DatabaseException;
import solrira.exception.IgnoreExceptionsStrategy;
import solrira.exception.InvalidDataDatabaseException;
import solrira.serializer.ByteArraySerializer;
import solrira.serializer.StringSerializer;
import solrira.service.IPersistedMap;
import solrira.service.IVisitor;

public class SingleMapDatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Records what the database reports instead of printing it. */
	static class Recording extends IgnoreExceptionsStrategy {
		final List<DatabaseException> seen = new ArrayList<DatabaseException>();

		@Override
		protected void log(DatabaseException e) {
			seen.add(e);
		}
	}

	private SingleMapDatabase<String, String> open(File dir, Recording strategy) throws Exception {
		return new SingleMapDatabase<String, String>(strategy, dir, "T", new StringSerializer(), new StringSerializer());
	}

	@Test
	public void dataSurvivesCloseAndReopen() throws Exception {
		File dir = tmp.getRoot();
		SingleMapDatabase<String, String> db = open(dir, new Recording());
		db.put("a", "1");
		db.put("b", "2");
		db.put("a", "3");
		db.put("c", "4");
		db.remove("c");
		db.closeDB();

		db = open(dir, new Recording());
		assertEquals("3", db.get("a"));
		assertEquals("2", db.get("b"));
		assertNull(db.get("c"));
		assertFalse(db.contains("c"));
		assertEquals(2, db.values().size());
		db.closeDB();
	}

	@Test
	public void lostIndexAndCutTailAreRecovered() throws Exception {
		File dir = tmp.getRoot();
		SingleMapDatabase<String, String> db = open(dir, new Recording());
		db.put("a", "1");
		db.put("b", "2");
		db.closeDB();
		assertTrue(new File(dir, "T.pindex").delete());
		RandomAccessFile raf = new RandomAccessFile(new File(dir, "T_0.data"), "rw");
		raf.seek(raf.length());
		raf.write(new byte[] { 1, 0, 0, 0 }); // a half written entry
		raf.close();

		Recording strategy = new Recording();
		db = open(dir, strategy);
		assertEquals(1, strategy.seen.size());
		assertEquals("1", db.get("a"));
		db.put("c", "3");
		db.closeDB();
		db = open(dir, new Recording());
		assertEquals("2", db.get("b"));
		assertEquals("3", db.get("c"));
		db.closeDB();
	}

	@Test
	public void visitSeesEveryCurrentEntryAndCanBeAborted() throws Exception {
		SingleMapDatabase<String, String> db = open(tmp.getRoot(), new Recording());
		for (int i = 0; i < 50; i++) {
			db.put("k" + i, "old");
		}
		for (int i = 0; i < 50; i++) {
			db.put("k" + i, "v" + i);
		}
		final List<String> seen = new ArrayList<String>();
		db.visit(new IVisitor<String, String>() {
			public void visit(String key, String value) {
				assertEquals("v" + key.substring(1), value);
				seen.add(key);
			}
		});
		assertEquals(50, seen.size());

		seen.clear();
		db.visit(new IVisitor<String, String>() {
			public void visit(String key, String value) throws AbortVisitException {
				seen.add(key);
				if (seen.size() == 3) {
					throw new AbortVisitException();
				}
			}
		});
		assertEquals(3, seen.size());
		db.closeDB();
	}

	@Test
	public void compactionKeepsCurrentValuesOnly() throws Exception {
		File dir = tmp.getRoot();
		SingleMapDatabase<String, String> db = open(dir, new Recording());
		for (int i = 0; i < 20; i++) {
			db.put("a", "v" + i);
		}
		db.put("b", "x");
		db.remove("b");
		long before = db.getSize();
		db.compact(null);
		assertTrue(db.getSize() < before);
		assertEquals("v19", db.get("a"));
		assertNull(db.get("b"));
		db.closeDB();
		db = open(dir, new Recording());
		assertEquals("v19", db.get("a"));
		assertEquals(1, db.values().size());
		db.closeDB();
	}

	@Test
	public void closedDatabaseRefusesUse() throws Exception {
		SingleMapDatabase<String, String> db = open(tmp.getRoot(), new Recording());
		db.put("a", "1");
		db.closeDB();
		try {
			db.get("a");
			fail("read after close");
		} catch (DatabaseClosedDatabaseException expected) {
		}
		try {
			db.put("a", "2");
			fail("write after close");
		} catch (DatabaseClosedDatabaseException expected) {
		}
	}

	@Test
	public void damagedBlockIsDetected() throws Exception {
		File dir = tmp.getRoot();
		SingleMapDatabase<byte[], byte[]> db = new SingleMapDatabase<byte[], byte[]>(new Recording(), dir, "F",
				new ByteArraySerializer(), new ByteArraySerializer(), 1000000L, true);
		byte[] value = new byte[70000];
		value[69999] = 7;
		db.put(new byte[] { 1 }, value);
		db.put(new byte[] { 2 }, new byte[] { 5, 6 });
		db.closeDB();
		RandomAccessFile raf = new RandomAccessFile(new File(dir, "F_0.data"), "rw");
		raf.seek(100); // inside the first block of key 1
		raf.write(9);
		raf.close();

		Recording strategy = new Recording();
		db = new SingleMapDatabase<byte[], byte[]>(strategy, dir, "F", new ByteArraySerializer(), new ByteArraySerializer(),
				1000000L, true);
		assertNull(db.get(new byte[] { 1 }));
		assertTrue(strategy.seen.get(0) instanceof InvalidDataDatabaseException);
		// the second block of the damaged value and the other value are still readable
		assertArrayEquals(new byte[] { 0, 7 }, db.getBytes(new byte[] { 1 }, 69998, 2));
		assertArrayEquals(new byte[] { 5, 6 }, db.get(new byte[] { 2 }));
		db.closeDB();
	}

	@Test
	public void partialPutCountsOnlyOnceFinished() throws Exception {
		SingleMapDatabase<byte[], byte[]> db = new SingleMapDatabase<byte[], byte[]>(new Recording(), tmp.getRoot(), "F",
				new ByteArraySerializer(), new ByteArraySerializer(), 1000000L, true);
		byte[] key = { 3 };
		db.preparePartialPut(key, 4);
		db.partialPut(key, 0, new byte[] { 1, 2 }, 0, 2);
		assertFalse(db.contains(key));
		db.partialPut(key, 2, new byte[] { 3, 4 }, 0, 2);
		db.finishPartialPut(key);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, db.get(key));
		assertFalse(db.hasLegacyValue(key));
		db.closeDB();
	}

	@Test
	public void multiMapKeepsMapsApart() throws Exception {
		File dir = tmp.getRoot();
		MultiMapDatabase db = new MultiMapDatabase(new Recording(), dir, "M");
		IPersistedMap<String, String> one = db.createMap((byte) 1, new StringSerializer(), new StringSerializer());
		IPersistedMap<String, String> two = db.createMap((byte) 2, new StringSerializer(), new StringSerializer());
		one.put("k", "a");
		two.put("k", "b");
		two.put("x", "c");
		one.clear();
		db.close();

		db = new MultiMapDatabase(new Recording(), dir, "M");
		one = db.createMap((byte) 1, new StringSerializer(), new StringSerializer());
		two = db.createMap((byte) 2, new StringSerializer(), new StringSerializer());
		assertNull(one.get("k"));
		assertEquals("b", two.get("k"));
		assertEquals(2, two.values().size());
		db.close();
	}
}
