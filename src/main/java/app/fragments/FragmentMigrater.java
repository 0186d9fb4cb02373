/*
 * Background daemon thread that moves fragments from the old one-file-per-fragment directory into
 * the store, deleting each file once it has been stored.
 */
package app.fragments;

import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.IntegrityCheckFailedException;

import io.bytes.IoUtils;

import app.logging.ErrorReporter;

import java.io.File;
import java.io.IOException;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;

public class FragmentMigrater extends Thread{

	private File directory;
	private FragmentStore store;
	
	public FragmentMigrater(File directory, FragmentStore store){
		super("Fragments Migrater");
		this.directory = directory;
		this.setDaemon(true);
		this.setPriority(Thread.MIN_PRIORITY);
		this.store = store;
	}
	
	public void run(){
		try{
			for(File f : directory.listFiles()){
				if( isInterrupted() ){
					break;
				}
				// The key comes from the file itself, and the two-argument FragmentData
				// constructor checks the bytes against it, so only verified bytes reach the store.
				ContentKey key = new ContentKey(f);
				try{
					byte[] bytes = IoUtils.readFile(f);
					FragmentData fragment = new FragmentData(key, bytes);
					
					store.put(key, fragment);
					
					f.delete();
				}catch(IOException e){
					// can't read the file, leave it in place
				}catch(IntegrityCheckFailedException e){
					ErrorReporter.reportError(e);
					
					// corrupt fragment, no point in keeping this around
					f.delete();					
				}
			}
			
			// Also reached after an interrupt; File.delete removes only an empty directory, so
			// leftover files keep it in place and the store constructor will start a migration
			// again.
			directory.delete();
			
		} catch (DatabaseClosedDatabaseException e) {
		} catch (BasicFileOperationDatabaseException e) {			
		}
		
	}
	
	
}
