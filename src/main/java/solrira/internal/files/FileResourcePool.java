/*
 * Opens files read-write and tracks them in the order they were opened. Whenever more than 32 are
 * tracked, the oldest are closed and dropped.
 */
package solrira.internal.files;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;

import solrira.exception.BasicFileOperationDatabaseException;

public class FileResourcePool {
	private static final int MAX_OPEN_FILES = 32;
	private LinkedList<WrappedRandomAccessFile> list = new LinkedList<>();
	public WrappedRandomAccessFile getOpenFile(File file) throws BasicFileOperationDatabaseException {
		try {
			WrappedRandomAccessFile raf = new WrappedRandomAccessFile(file);
			// The new file is added before cleanup, so opening a 33rd file closes the first one;
			// holders of older wrappers may find them closed.
			list.add(raf);
			considerCleanup();
			
			return raf;
		} catch (FileNotFoundException e) {
			throw new BasicFileOperationDatabaseException("Could not open file " + file, e, file);
		}
	}
	/**
	 * Closes a file got from this pool and stops counting it as open.
	 */
	public void release(WrappedRandomAccessFile raf) {
		list.remove(raf);
		raf.close();
	}
	private void considerCleanup() {
		while(list.size() > MAX_OPEN_FILES) {
			WrappedRandomAccessFile raf = list.removeFirst();
			raf.close();
		}
	}
	

}
