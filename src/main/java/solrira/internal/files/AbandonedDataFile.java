/*
 * DataFile for a data file that is no longer available. It reports a size of 0. Any put, visit or
 * get throws DataFileAbandonedException naming the file. close, rename and destroy do nothing, so
 * code that cleans up or moves files can handle it like any other data file.
 */
package solrira.internal.files;

import java.io.File;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.IExceptionHandlingStrategy;
import solrira.internal.consumer.IEntryConsumer;
import solrira.internal.entries.Entry;

public class AbandonedDataFile extends DataFile {

	private File file;

	public AbandonedDataFile(File file) {
		this.file = file;
	}

	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public int put(Entry en, long pos) throws DataFileAbandonedException {
		throw new DataFileAbandonedException(file);
	}

	@Override
	public boolean visit(IExceptionHandlingStrategy handling, long startPos,
			long stopPos, IEntryConsumer consumer)
			throws DataFileAbandonedException {
		throw new DataFileAbandonedException(file);
	}

	@Override
	public void close() {
	}

	@Override
	public void rename(String string) throws BasicFileOperationDatabaseException {
	}

	@Override
	public AbandonedDataFile destroy() throws BasicFileOperationDatabaseException {
		return this;
	}

	@Override
	public Entry get(long pos) throws DataFileAbandonedException {
		throw new DataFileAbandonedException(file);
	}

}
