/*
 * Opens a file read-write. close ignores IOException and drops the handle, so isClosed then
 * returns true, repeated closes are harmless, and getRandomAccessFile returns null.
 */
package solrira.internal.files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WrappedRandomAccessFile {


	private RandomAccessFile raf;
	public WrappedRandomAccessFile(File file) throws FileNotFoundException {
		this.raf = new RandomAccessFile(file, "rw");
	}
	public RandomAccessFile getRandomAccessFile() {
		return raf;
	}
	
	public void close() {
		try {
			if(raf != null) {
				raf.close();
			}
		} catch (IOException e) {
		} finally {
			raf = null;
		}
	}
	
	public boolean isClosed() {
		if(raf == null) {
			return true;
		}
		return false;
	}

}
