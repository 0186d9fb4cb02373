package com.lanladex.domain.content.remote.upload.production;

import config.LocalTestConfig;
import bus.MessageBus;
import fec.bench.FecCodec;

import app.scheduling.QueueWorker;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.domain.content.cache.data.PartialCacheEntry;

import java.io.IOException;

/**
 * This class is used in combination with the FecCodec. It will use as input a
 * local file and create the desired number of fragments from it. The result
 * will be placed in a temporary file.
 * 
 * 
 */
public class FragmentFactory extends QueueWorker{

	private PartialCacheEntry cache;
	private FragmentationParameters descriptor;
	/**
	 * The write-buffer budget is 1 MiB in local tests and 10 MiB otherwise, split across a batch.
	 * For example, 10485760/20 gives 524288 bytes per fragment buffer.
	 */
	private static final int chunkSizeLimit = (int) (LocalTestConfig.ENABLED ? Math.pow(2, 20)
			: Math.pow(2, 20) * 10);

	private boolean verify;
	
	private FecCodec codec;
	
	private MessageBus connection;
	
	private boolean encrypted;
	
	public FragmentFactory(MessageBus connection, PartialCacheEntry file, FragmentationParameters descriptor, boolean encrypted, boolean verify) {
		super("Fragment Factory");
		assert file != null;
		this.cache = file;
		this.descriptor = descriptor;
		this.verify = verify;
		this.connection = connection;
		this.encrypted = encrypted;
	}// FragmentFactory()

	private FecCodec getCodec() {
		if(codec == null){
			codec = new FecCodec(descriptor.getM(), descriptor.getN(), descriptor
					.getUnitSize(), false, encrypted);	
		}// lazy creation
		return codec;
	}//getCodec()
	
	@Override
	protected void startThread(String name) {
		// Only one worker thread per factory.
		assert thread == null;
		thread = new Thread(this, name);
		// As a daemon, the worker never keeps the JVM alive; minimum priority keeps encoding in
		// the background.
		thread.setDaemon(true);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}// startThread()

	protected void processBatch(FragmentBatchTask batch) throws InterruptedException {
		batch.fetchFragments(connection, cache.getKey(), verify);
	}// processBatch() 
	
	public FragmentBuffer[] createFragments(int[] indexes) throws IOException, InterruptedException {
		
		// The cache is closed in the outer finally, even when buffer creation or encoding fails.
		cache.open(false);
		try {
			int numBlocks = descriptor.getNumberOfBlocks();
			int unit = descriptor.getUnitSize();
			
			// Each block yields one unit per fragment. For example, 4 blocks with a 1024-byte unit
			// give 4096-byte fragments.
			final int fragmentSize = numBlocks * unit;
	
			FragmentBuffer[] frags = new FragmentBuffer[indexes.length];

			IOException fail = null;
			
			try {
				for (int i = 0; i < frags.length; i++) {
					frags[i] = new FragmentBuffer((short) indexes[i],
							cache.getKey(), fragmentSize, chunkSizeLimit / (frags.length));
				}// for all fragments
				
				byte[] buffer = new byte[cache.getBlockSize()];
	
				for (int i = 0; i < numBlocks; i++) {
					// Interruption is honoured between blocks; Thread.interrupted also clears the
					// flag.
					if (Thread.interrupted()) {
						throw new InterruptedException();
					}// if interrupted
					
					ApplicationManager.getInstance().waitUntilReady();
					
					int bytesRead = cache.readBlock(i, buffer);
					// Bytes past bytesRead in the last block are zeroed, so stale data from the
					// previous block is not encoded.
					if (i == numBlocks - 1) {
						// padding work
						for (int j = bytesRead; j < buffer.length; j++) {
							buffer[j] = 0;
						}
					}// if at the bottom
	
					// The result holds one unit per requested index, in index order, so fragment j
					// takes bytes j*unit to (j+1)*unit.
					byte[] blocks = getCodec().encodeBytes(buffer, indexes);
	
					for (int j = 0; j < indexes.length; j++) {
						frags[j].write(blocks, j * unit, unit);
					}// for all fragments							
				}// for all blocks
			}catch(IOException e){
				fail = e;
			}finally{
				// Every created buffer is finished, even on failure or interruption, so digests
				// are released and files of the wrong length are removed.
				for(FragmentBuffer fb : frags){
					if(fb != null){
						try {
							fb.finish();
						}catch(IOException io){
							if(fail == null){
								//prior exception is more important
								fail = io;
							}
						}						
					}//if not null
				}//finish() all
			}//finally
			if(fail != null){
				throw fail;
			}else{
				return frags;
			}
		}finally{
			cache.close();
		}
	}//createFragments()

	public int getFragmentCount() {
		return descriptor.getN();
	}//getFragmentCount()

	@Override
	protected void process(Object o) throws InterruptedException {
		processBatch( (FragmentBatchTask)o );
	}//process()

}// class FragmentFactory
