package app.quickjob;

import app.messages.SizedDeadlineMessage;
import bus.Sampler;
import services.ServiceLocator;
import chunk.PlainChunk;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.content.cache.data.DatabaseLocalFile;
import com.lanladex.domain.content.remote.contentserver.ChunkListener;

import java.io.IOException;

/**
 * A quick download takes very small chunks into memory.
 */
public class SmallDownload extends QuickJob implements ChunkListener {

	private DatabaseLocalFile cacheEntry;

	public SmallDownload(PlainChunk chunk, DatabaseLocalFile entry, KeyKey key, long time) {
		super(chunk, key, time);
		this.cacheEntry = entry;
	}
	
	//-------------------- Runnable implementation --------------------
	
	public void run() {
		// start downloading: this is quick
		ServiceLocator.getContentService().getContentServer().sendHashRequest(this, ((PlainChunk) getReference()).getHashKey());
	}

	//-------------------- ChunkListener implementation --------------------
	
	public void onBytes(byte[] array) {
		try {
			// The data is stored before finish, so waiters woken by finish find it in the cache
			// entry.
			cacheEntry.storeData(array);
			super.finish();
			
			// The transfer is sampled only after a successful store, using the byte count as its
			// size.
			ElementKey requestId = ServiceLocator.getKeyFactory().newKey((byte) 0);
			Sampler.sample(new SizedDeadlineMessage(requestId.toLong(), array.length));

		} catch (IOException e) {
			// A failed store is treated as a remote failure. It completes the future with that
			// error, disposes the job and, as finish does, wakes the threads waiting in execute.
			synchronized (this) {
				super.handleRemoteError(new RemoteException(e));
				notifyAll();
			}
		}
	}
	
	//-------------------- Object overrides --------------------
	
	@Override
	public boolean canStart() {
		return true;
	}

	@Override
	public String toString() {
		return "Small download: " + getName();
	}
}
