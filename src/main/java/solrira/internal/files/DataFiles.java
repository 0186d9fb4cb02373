package solrira.internal.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solrira.exception.AbortVisitException;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.ClearDatabaseException;
import solrira.exception.IExceptionHandlingStrategy;
import solrira.exception.InvalidDataDatabaseException;
import solrira.exception.SerializationDatabaseException;
import solrira.internal.consumer.IEntryConsumer;
import solrira.internal.entries.Entry;

/**
 * The data files <name>_<n>.data of one database, seen as one space of positions: file n starts at
 * n times the maximum file length. A file missing between others stays in the list as an
 * AbandonedDataFile.
 */
public class DataFiles {
	private static final String SUFFIX = ".data";

	private final File dir;
	private String name;
	private final long maxFileLength;
	private final List<DataFile> files = new ArrayList<DataFile>();

	public DataFiles(File dir, String name, long maxFileLength) throws BasicFileOperationDatabaseException {
		this.dir = dir;
		this.name = name;
		this.maxFileLength = maxFileLength;
		int last = -1;
		for (int n : findNumbers(dir, name)) {
			last = Math.max(last, n);
		}
		for (int n = 0; n <= last; n++) {
			File file = new File(dir, fileName(name, n));
			if (file.exists()) {
				files.add(new DataFile(file, n, maxFileLength));
			} else {
				files.add(new AbandonedDataFile(file));
			}
		}
	}

	public static String fileName(String name, int number) {
		return name + "_" + number + SUFFIX;
	}

	/**
	 * The numbers of the data files of the database name found in dir.
	 */
	public static List<Integer> findNumbers(File dir, String name) {
		List<Integer> numbers = new ArrayList<Integer>();
		String[] names = dir.list();
		if (names != null) {
			Pattern pattern = Pattern.compile(Pattern.quote(name) + "_(\\d+)" + Pattern.quote(SUFFIX));
			for (String n : names) {
				Matcher m = pattern.matcher(n);
				if (m.matches()) {
					numbers.add(Integer.valueOf(m.group(1)));
				}
			}
		}
		return numbers;
	}

	/**
	 * The position after the last entry.
	 */
	public long getEndPos() {
		if (files.isEmpty()) {
			return 0;
		}
		int last = files.size() - 1;
		return last * maxFileLength + files.get(last).getSize();
	}

	/**
	 * The bytes taken by all data files.
	 */
	public long getSize() {
		long size = 0;
		for (DataFile file : files) {
			size += file.getSize();
		}
		return size;
	}

	public Entry getEntry(long pos) throws BasicFileOperationDatabaseException, InvalidDataDatabaseException, DataFileAbandonedException {
		int n = (int) (pos / maxFileLength);
		if (pos < 0 || n >= files.size()) {
			throw new InvalidDataDatabaseException("Invalid position " + pos + ", end " + getEndPos());
		}
		return files.get(n).get(pos - n * maxFileLength);
	}

	/**
	 * Appends the entry and returns its position.
	 */
	public long put(Entry entry) throws BasicFileOperationDatabaseException, DataFileAbandonedException {
		if (files.isEmpty()) {
			addFile();
		}
		int n = files.size() - 1;
		DataFile last = files.get(n);
		long pos = last.getSize();
		try {
			last.put(entry, pos);
			return n * maxFileLength + pos;
		} catch (MaxFileLenReachedException e) {
			DataFile next = addFile();
			try {
				next.put(entry, 0);
			} catch (MaxFileLenReachedException e2) {
				throw new BasicFileOperationDatabaseException("Entry too large", e2, null);
			}
			return (n + 1) * maxFileLength;
		}
	}

	private DataFile addFile() throws BasicFileOperationDatabaseException {
		int n = files.size();
		DataFile file = new DataFile(new File(dir, fileName(name, n)), n, maxFileLength);
		files.add(file);
		return file;
	}

	/**
	 * Passes every entry from startPos to the current end to the consumer, then flushes it. A
	 * missing file is reported to the strategy and skipped.
	 * @return false if the consumer asked to stop
	 */
	public boolean visit(IExceptionHandlingStrategy strategy, long startPos, IEntryConsumer consumer)
			throws BasicFileOperationDatabaseException, ClearDatabaseException, SerializationDatabaseException, AbortVisitException {
		int count = files.size();
		for (int n = (int) (startPos / maxFileLength); n < count; n++) {
			DataFile file = files.get(n);
			long start = Math.max(0, startPos - n * maxFileLength);
			try {
				if ((file instanceof AbandonedDataFile || start < file.getSize()) && !file.visit(strategy, start, file.getSize(), consumer)) {
					consumer.flush();
					return false;
				}
			} catch (DataFileAbandonedException e) {
				strategy.handleMissingFile(e);
			}
		}
		consumer.flush();
		return true;
	}

	/**
	 * Cuts every file where the last visit found a damaged entry.
	 * @return true if any file was cut
	 */
	public boolean cutDamaged() throws BasicFileOperationDatabaseException {
		boolean cut = false;
		for (DataFile file : files) {
			cut |= file.cutTail();
		}
		return cut;
	}

	public void close() {
		for (DataFile file : files) {
			file.close();
		}
	}

	public void rename(String newName) throws BasicFileOperationDatabaseException {
		for (DataFile file : files) {
			file.rename(newName);
		}
		name = newName;
	}

	/**
	 * Deletes every data file; the database then has no data.
	 */
	public void destroy() throws BasicFileOperationDatabaseException {
		for (DataFile file : files) {
			file.destroy();
		}
		files.clear();
	}
}
