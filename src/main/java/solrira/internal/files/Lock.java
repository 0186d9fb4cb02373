/*
 * Takes an exclusive file lock on a lock file named after the database, creating the directory if
 * needed. It retries every 100 ms for up to 5 seconds, then throws after closing the file.
 * Failures to lock are turned into BasicFileOperationDatabaseException. release unlocks, closes
 * and deletes the lock file.
 */
package solrira.internal.files;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import solrira.exception.BasicFileOperationDatabaseException;

public class Lock {
	
	
	
	/**
	 * Time in milliseconds to keep retrying before giving up.
	 */
	public static final int LOCK_PATIENCE = 5000;
	public static final String SUFFIX = ".lock";
	private FileLock lock;
	private File file;
	private RandomAccessFile raf;
	
	public Lock(File path, String dbname) throws BasicFileOperationDatabaseException, InterruptedException {
		try {
			
			ensureExisting(path);
			
			this.file = new File(path, dbname + SUFFIX);
			raf = new RandomAccessFile(file, "rw");
			// tryLock returns null while another process holds the lock, and throws
			// OverlappingFileLockException if this JVM already holds it.
			lock = raf.getChannel().tryLock();
			
			long t1  = System.currentTimeMillis() + LOCK_PATIENCE;
			
			while(lock == null && System.currentTimeMillis() < t1) {
				Thread.sleep(100);
				lock = raf.getChannel().tryLock();
				
			}
			
			if(lock == null) {
				closeQuietly();
				throw new BasicFileOperationDatabaseException("Could not acquire lock for " + file, file);
			}
		} catch (OverlappingFileLockException e) {
			closeQuietly();
			throw new BasicFileOperationDatabaseException(e, file);
		} catch (InterruptedException e) {
			closeQuietly();
			throw e;
		} catch (IOException e) {
			
			/*
			 * file systems without lock support only produce a warning
			 */
			
			String msg = e.getMessage();
			if(msg != null) {
				// This only warns and leaves lock null. release then still closes the file and
				// deletes the lock file.
				if(msg.toLowerCase().contains("operation not supported")) {
					System.out.println("Warning, could not acquire lock: " + e.getMessage());
				} else {
					closeQuietly();
					throw new BasicFileOperationDatabaseException(e, file);
				}
				
			} else {
				closeQuietly();
				throw new BasicFileOperationDatabaseException(e, file);
			}
			
		}
	}

	private void ensureExisting(File path) throws BasicFileOperationDatabaseException {
		if(!path.exists()) {
			// The result of mkdirs is not used; the second existence check decides whether to
			// throw.
			path.mkdirs();
			if(!path.exists()) {
				throw new BasicFileOperationDatabaseException("Could not create dir " + path, path);
			}
		}
	}

	

	private void closeQuietly() {
		if(raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				// nothing more can be done here
			}
		}
	}

	/**
	 * A second call does nothing, because raf is set to null after the first.
	 */
	public void release() throws BasicFileOperationDatabaseException {
		try{
			if(raf != null) {
				if(lock != null) {
					lock.release();
				}
				raf.close();
				file.delete();
				
				lock = null;
				raf = null;
				
			}
		} catch (IOException e) {
			throw new BasicFileOperationDatabaseException(e, file);
		}
	}
	
	
	/**
	 * Locks and unlocks "test.lock" in a "test" directory under the working directory.
	 */
	public static void main(String[] args) throws Exception {
		Lock lock = new Lock(new File("test"), "test");
		lock.release();
		
		
		
	}
}
