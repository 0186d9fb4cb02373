package com.lanladex.domain.content.remote.upload.production;

import app.backup.NodeTable;
import app.settings2.Settings;
import bus.MessageBus;
import fragments.FragmentList;
import fragment.FragmentSlot;

import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.data.HashKey;
import com.lanladex.domain.content.cache.data.PartialCacheEntry;
import com.lanladex.domain.content.remote.lists.RemoteListClient;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * This is a FIFO producer of fragments for the upload action.
 * 
 * It creates batches of fragments and after that it gives them away one by one.
 * It also stores the unsatisfiable requests and reports them once the ready
 * fragments are used up.
 * 
 * 
 */
public class FragmentProducer {

	private FragmentList				fragmentMap;
	private LinkedList					readyFragments;	//FragmentBuffer
	private CannotProduceMoreException	failure;

	private int							maxReadyFragments	= 10;
	private int							batchSize			= 20;
	private FragmentBatchTask			currentBatch;
	private FragmentFactory				factory;

	private int							lastIndex;	//index of the last selected fragment

	private NodeTable					peer;
	private HashKey						key;

	public FragmentProducer(MessageBus connection,
	        NodeTable peer, FragmentList fragmentMap, PartialCacheEntry confirmedData,
			FragmentationParameters fragmentizationParameters,
			boolean encrypted, boolean verify) {
		
		this.fragmentMap = fragmentMap;
		this.peer = peer;		
		readyFragments = new LinkedList();

		factory = new FragmentFactory(connection, confirmedData,
				fragmentizationParameters, encrypted, verify);
		
		// Starts at -1 so the first search begins at index 0.
		lastIndex = -1;
		
		key = confirmedData.getKey();
	}// FragmentProducer()	
	
	/**
	 * Returns buffered fragments in FIFO order. Throws NoFragmentReadyException while a batch is
	 * still being produced, and CannotProduceMoreException only once no index is left and nothing
	 * is buffered or pending.
	 */
	public synchronized ProducedFragment nextFragment(RemoteListClient remoteList)
			throws CannotProduceMoreException, NoFragmentReadyException,
			IOException, InterruptedException {

		// Queued first so the next batch is produced while buffered fragments are still being
		// handed out.
		requestBatch(remoteList);

		//check if a batch was queued and could be completed in the mean time		
		if (readyFragments.isEmpty()) {
			// currentBatch is non-null here because, with nothing buffered, requestBatch either
			// queued a batch or threw. If the batch is still running this throws, and currentBatch
			// stays set to be polled again.
			readyFragments = currentBatch.getReadyFragments();
			// The failure is only rethrown by nextIndexes on the next request, so this batch's
			// fragments are still delivered first.
			failure = currentBatch.getFailure();
			currentBatch = null;
		}

		try {
			if (readyFragments.isEmpty()) {
				throw new NoFragmentReadyException();
			}
			// The fragment is already removed, so the retry below skips it and moves on to the
			// next one.
			FragmentBuffer frag = (FragmentBuffer) readyFragments.removeFirst();
			return frag.toProducedFragment();
			
		} catch (IOException e) {
			//the buffered file was not usable, try the next fragment
			return nextFragment(remoteList);
		}
	}// nextFragment()

	private void requestBatch(RemoteListClient remoteList) throws CannotProduceMoreException {
		// At most one batch is in flight, and a new one is queued only while fewer than 10
		// fragments are buffered.
		if (readyFragments.size() < maxReadyFragments) {
			if (currentBatch == null){
				try{
					int[] indexes = nextIndexes();
					currentBatch = new FragmentBatchTask(factory, remoteList, indexes);
					
					factory.submit(currentBatch);
				} catch (CannotProduceMoreException e) {
					// Running out of indexes is swallowed while anything is still buffered, so
					// those fragments are delivered before the failure surfaces.
					if (readyFragments.isEmpty() && currentBatch == null) {
						throw e;
					}
				}
			}// if currentBatch
		}// if too few ready fragments
	}// requestBatch()	
	

	
	private int[] nextIndexes() throws CannotProduceMoreException {
		if(failure != null){
			throw failure;
		}else{
			int[] indexes = new int[batchSize];
			for (int i = 0; i < indexes.length; i++) {
				// lastIndex persists across batches, so an index is never selected twice. For
				// example, with slots 0 to 2 taken, the first batch is 3 to 22.
				try {
					lastIndex = nextAvailableIndex(lastIndex + 1);
				} catch (CannotProduceMoreException e) {
					if (i == 0) {
						throw e;
					}
					return Arrays.copyOf(indexes, i);
				}
				indexes[i] = lastIndex;
			}//form the batch
			return indexes;
		}
	}// nextIndexes()

	/**
	 * Get the next not yet completly allocated fragment index b, b >= start.
	 * @param start
	 * @return b
	 * @throws CannotProduceMoreException if all are occupied.
	 */
	private int nextAvailableIndex(int start) throws CannotProduceMoreException {
		int n = factory.getFragmentCount();
		
		for (int i = start; i < n; i++) {
			if (isAvailable((short) i)) {
				return i;
			}// if available
		}// for all fragments
		
		throw new CannotProduceMoreException();
	}// nextAvailableIndex()

	private boolean isAvailable(short index) {
		FragmentSlot s = fragmentMap.getSlot(index);
		// An index with no slot yet counts as free.
		if (s == null) {
			return true;
		} else if ( s.isTaken() ) {
			return false;
		}else{
			return s.isAvailableTo(peer);
		}
	}// isAvailable()
	
	public void dispose(){
		factory.shutdown();
	}// dispose()

	/**
	 * Deletes all buffered files for this producer.
	 */
	public void deleteCachedFiles() throws IOException {
		File cacheDir = Settings.getInstance().getManager().getCacheDir();
		
		// Buffered files are named key_index, so the key string selects this producer's files.
		String prefix = FragmentBuffer.keyToString(key);
		
		File[] files = cacheDir.listFiles();
		if( files != null ){
			for(File f : files){
				if(f.getName().startsWith(prefix)){
					f.delete();
				}
			}//for all files in cache dir
		}//if !null
	}//deleteCachedFiles()

}// class FragmentProducer
