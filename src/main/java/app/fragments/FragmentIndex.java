/*
 * Reads and writes a list of index entries in a versioned binary layout: a version byte, an entry
 * count, then each entry's hash key, int length and long offset.
 */
package app.fragments;

import com.lanladex.common.data.HashKey;

import java.nio.ByteBuffer;

public class FragmentIndex {

	private IndexEntry[] entries;
	
	public FragmentIndex() {
		entries = new IndexEntry[0];
	}
	
	public FragmentIndex(ByteBuffer buffer) {
		byte version = buffer.get();
		
		// Version 0 entries hold only a key and an int, so they are read past to keep the buffer
		// position correct and then dropped.
		if( version == 0){
			int length = buffer.getInt();
			for(int i=0; i<length; i++){
				HashKey.createFromData(buffer); // just skip
				buffer.getInt();
			}
			// version 0 entries are discarded
			entries = new IndexEntry[0];
		}else{
			assert version == 1;
			
			int length = buffer.getInt();
			this.entries = new IndexEntry[length];
			
			for(int i=0; i<length; i++){
				entries[i] = new IndexEntry(HashKey.createFromData(buffer), buffer.getInt(), buffer.getLong());
			}
		}
		
	}
	
	public void toBytes(ByteBuffer buffer) {
		buffer.put((byte) 1);
		buffer.putInt(entries.length);
		for(int i=0; i<entries.length; i++){
			entries[i].key.toBytes(buffer);
			buffer.putInt(entries[i].length);
			buffer.putLong(entries[i].offset);			
		}
	}

	public static FragmentIndex read(ByteBuffer data){
		return new FragmentIndex(data);
	}	
	
	
}
