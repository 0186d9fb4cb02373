/*
 * Serves a stored fragment as 1024-byte packets without loading it whole. Each packet request maps
 * its index to a byte offset, makes sure a buffer of up to 64 KiB covering that range is loaded
 * from the store, and wraps the buffer at the local offset in a DataMessage. The buffer and its
 * fragment offset are shared state, replaced on each reload.
 */
package app.fragments;

import net.stream.message.DataMessage;

import com.lanladex.common.data.ContentKey;

import java.io.IOException;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;

import transfer.DataSource;
import transfer2.BufferedSequenceNumber;

public class FragmentStream extends DataSource{

	private final int CHUNK_SIZE = 64 << 10; 
	
	private final ContentKey key;
	private final int length;
	private final FragmentStore store;

	/**
	 * Currently buffered data. 
	 */
	private byte[] buffer;
	/**
	 * Offset within the fragment for the current buffer.
	 */
	private int bufferOffset;

	
	/**
	 * Starts with an empty buffer at offset 0.
	 */
	public FragmentStream(ContentKey key, int length, FragmentStore store){
		this.key = key;
		this.length = length;
		this.store = store;
		
		bufferOffset = 0;
		buffer = new byte[0];
	}
	
	/**
	 * Ensure that the buffer contains the data from start to start + count.
	 * Buffer data from the database if needed.  
	 */
	public void ensureBuffered(int start, int count) throws IOException, BasicFileOperationDatabaseException, DatabaseClosedDatabaseException{
		// we'll only use this to deal with packet-sized data
		assert count < CHUNK_SIZE;
		
		// Reloads when the range starts before the buffer or runs past its end; the new buffer
		// always begins at start.
		if( start < bufferOffset || start + count > bufferOffset + buffer.length ){
			loadBuffer(start);
		}
		
		// shouldn't happen
		assert start + count <= bufferOffset + buffer.length;
	}
	
	private void loadBuffer(int start) throws IOException, BasicFileOperationDatabaseException, DatabaseClosedDatabaseException{
		// Reads min(remaining, 65536) bytes; e.g. a 100,000-byte fragment loaded at 65536 reads
		// 34464 bytes.
		int count =  Math.min( remainingFrom(start), CHUNK_SIZE );
		bufferOffset = start;
		buffer = store.getBytes(key, bufferOffset, count);
	}
	
	public int remainingFrom(int offset){
		return length - offset;
	}


	@Override
	public int byteLength() {
		return length;
	}

	@Override
	public DataMessage createPacket(int index, BufferedSequenceNumber number, int senderWindow) throws IOException{
		try{
			// E.g. index 70 gives offset 71680; with a buffer holding 0..65535 this reloads at
			// 71680, so the local offset becomes 0.
			final int globalOffset = index * 1024;
			
			final int packetLength = Math.min(1024, remainingFrom(globalOffset) );
			
			ensureBuffered(globalOffset, packetLength);
			
			// local offset
			final int offset = globalOffset - bufferOffset;
			
			assert buffer.length - offset > 0;
			assert offset >= 0;
			
			return new DataMessage(buffer, offset, index, number, senderWindow);
		} catch (DatabaseClosedDatabaseException e) {
			// Database failures are wrapped as IOException with the original cause.
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		} catch (BasicFileOperationDatabaseException e) {
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
	}

	@Override
	public int packetCount() {
		return DataMessage.blockCount(length);
	}


	@Override
	public void prefetch(int index) {	
	}

}
