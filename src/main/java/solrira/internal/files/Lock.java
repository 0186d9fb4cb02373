package solrira.internal.files;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import solrira.exception.BasicFileOperationDatabaseException;

public class Lock {
	
	
	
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
			// Polls every 100 ms for up to LOCK_PATIENCE ms (5 s) before failing.
			lock = raf.getChannel().tryLock();
			
			long t1  = System.currentTimeMillis() + LOCK_PATIENCE;
			
			while(lock == null && System.currentTimeMillis() < t1) {
				Thread.sleep(100);
				lock = raf.getChannel().tryLock();
				
			}
			
			if(lock == null) {
				throw new BasicFileOperationDatabaseException("Could not acquire lock for " + file, file);
			}
		} catch (OverlappingFileLockException e) {
			throw new BasicFileOperationDatabaseException(e, file);
		} catch (IOException e) {
			
			/*
			 * file systems without lock support only produce a warning
			 */
			
			String msg = e.getMessage();
			if(msg != null) {
				// This only warns and leaves lock null. release then does nothing, and the lock
				// file stays on disk.
				if(msg.toLowerCase().contains("operation not supported")) {
					System.out.println("Warning, could not acquire lock: " + e.getMessage());
				} else {
					throw new BasicFileOperationDatabaseException(e, file);
				}
				
			} else {
				throw new BasicFileOperationDatabaseException(e, file);
			}
			
		}
	}

	private void ensureExisting(File path) throws BasicFileOperationDatabaseException {
		if(!path.exists()) {
			// mkdirs may fail silently, so existence is checked again.
			path.mkdirs();
			if(!path.exists()) {
				throw new BasicFileOperationDatabaseException("Could not create dir " + path, path);
			}
		}
	}

	

	public void release() throws BasicFileOperationDatabaseException {
		try{
			if(lock != null) {
				// The lock is released before the channel is closed and the lock file deleted.
				lock.release();
				raf.close();
				file.delete();
				
				lock = null;
				
			}
		} catch (IOException e) {
			throw new BasicFileOperationDatabaseException(e, file);
		}
	}
	
	
	public static void main(String[] args) throws Exception {
		Lock lock = new Lock(new File("test"), "test");
		lock.release();
		
		
		
	}
}
