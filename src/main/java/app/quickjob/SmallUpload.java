/*
 * Uploads a chunk's cached bytes to the content server. The write request carries a serializer
 * built from this job. When the server reports the sink is ready, a LocalFileTask starts for each
 * of the job's keys, and then the job finishes, which completes the shared future and wakes any
 * waiting execute.
 */
package app.quickjob;

import services.ServiceLocator;
import chunk.PlainChunk;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.content.cache.data.DatabaseLocalFile;
import com.lanladex.domain.content.filecontent.exception.FileNotHereUploadException;
import com.lanladex.domain.content.remote.contentserver.DataSinkListener;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import transactions.LocalFileTask;

/**
 * A quick upload takes very small chunks into memory.
 */
public class SmallUpload extends QuickJob implements DataSinkListener {

	DatabaseLocalFile cacheEntry;

	public SmallUpload(PlainChunk chunk, DatabaseLocalFile entry, KeyKey key, long time) throws FileNotHereUploadException {
		super(chunk, key, time);
		this.cacheEntry = entry;
		
		// This check runs after the super constructor, so a rejected upload has already built its
		// future. The exception carries the entry's path, or null when there is no entry.
		if (entry == null || !entry.isComplete()) {
			throw new FileNotHereUploadException(entry == null ? null : entry.getPath(null));
		}
	}

	//-------------------- Runnable implementation --------------------
	
	public void run() {
		// start uploading: this is quick
		HashKey hashKey = ((PlainChunk) getReference()).getHashKey();
        ServiceLocator.getContentService().getContentServer().sendWriteRequest(this, hashKey, new ByteContentSerializer(this));
	}
	
	//-------------------- DataSinkListener implementation --------------------

	public void onSinkReady() {
		try {
	        if (false) {
	        	throw (NotLoggedInException) null;
	        }
			
	        // One task per key, each on the same chunk reference.
	        for (KeyKey key : getKeys()) {
				new LocalFileTask(key, getReference(), true, false).startTask();
			}
	    } catch (NotLoggedInException nlie) {
	            
	    }
	    
		// Reached whether or not the tasks started without a login error, so the job always ends
		// once the sink is ready.
		super.finish();
	}
	
	//-------------------- Object overrides --------------------
	
	@Override
	public boolean canStart() {
		return false;
	}

	@Override
	public String toString() {
		return "Small upload: " + getName();
	}
}
