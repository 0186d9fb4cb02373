/*
 * Plain record of a hash key with the length and offset that FragmentIndex reads and writes.
 */
package app.fragments;

import com.lanladex.common.data.HashKey;

public class IndexEntry{
	public HashKey key;
	public int length;
	public long offset;
	
	public IndexEntry(HashKey key, int length, long offset){
		assert key != null;
		this.key = key;
		this.length = length;
		this.offset = offset;
	}
}
