package gnu.trove;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * An int to long hash map that is kept in a file. The entries are held in memory; save writes the
 * caller's header and all entries to a temporary file that then replaces the map's file, so the
 * file always holds one complete saved state. A map saved with close set refuses further use.
 * (The project's own class; the Trove library has no persistent map.)
 */
public class PersistentTIntLongHashMap {
	private static final int MAGIC = 0x50494c4d;

	private File file;
	private TIntLongHashMap map;
	private byte[] header;

	public PersistentTIntLongHashMap(File file, int capacity) throws IOException {
		this.file = file;
		this.map = new TIntLongHashMap(Math.max(capacity, 1));
		if (file.exists()) {
			load();
		}
	}

	private void load() throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			if (in.readInt() != MAGIC) {
				return;
			}
			byte[] h = new byte[in.readInt()];
			in.readFully(h);
			int count = in.readInt();
			TIntLongHashMap loaded = new TIntLongHashMap(Math.max(count, 1));
			for (int i = 0; i < count; i++) {
				int key = in.readInt();
				loaded.put(key, in.readLong());
			}
			map = loaded;
			header = h;
		} catch (EOFException e) {
			// a cut file counts as no saved state: the map starts empty and has no header
			map.clear();
			header = null;
		} finally {
			in.close();
		}
	}

	private void checkOpen() throws IOException {
		if (map == null) {
			throw new IOException("Map closed: " + file);
		}
	}

	/**
	 * The header passed to the last save, read back from the file when the map was opened.
	 * @throws IOException if no complete state was saved
	 */
	public byte[] getHeader() throws IOException {
		checkOpen();
		if (header == null) {
			throw new IOException("No saved header in " + file);
		}
		return header;
	}

	public void clear() throws IOException {
		checkOpen();
		map.clear();
	}

	public boolean contains(int key) throws IOException {
		checkOpen();
		return map.containsKey(key);
	}

	public long get(int key) throws IOException {
		checkOpen();
		return map.get(key);
	}

	public void put(int key, long value) throws IOException {
		checkOpen();
		map.put(key, value);
	}

	public int size() {
		return map == null ? 0 : map.size();
	}

	public void forEach(TIntProcedure procedure) throws IOException {
		checkOpen();
		map.forEachKey(procedure);
	}

	public void save(byte[] header, boolean close) throws IOException {
		checkOpen();
		File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
		final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
		try {
			out.writeInt(MAGIC);
			out.writeInt(header.length);
			out.write(header);
			out.writeInt(map.size());
			final IOException[] failure = new IOException[1];
			map.forEachEntry(new TIntLongProcedure() {
				public boolean execute(int key, long value) {
					try {
						out.writeInt(key);
						out.writeLong(value);
						return true;
					} catch (IOException e) {
						failure[0] = e;
						return false;
					}
				}
			});
			if (failure[0] != null) {
				throw failure[0];
			}
		} finally {
			out.close();
		}
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		this.header = header;
		if (close) {
			map = null;
		}
	}

	/**
	 * Gives the map's file a new name in the same directory.
	 */
	public void rename(String fileName) throws IOException {
		File target = new File(file.getParentFile(), fileName);
		if (file.exists()) {
			Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		file = target;
	}

	public void deleteFile() throws IOException {
		if (file.exists() && !file.delete()) {
			throw new IOException("Could not delete " + file);
		}
	}
}
