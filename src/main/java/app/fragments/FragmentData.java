/*
 * Wraps a fragment's bytes with the key they belong to, and by default checks the bytes against
 * that key on creation, so an instance built with checking on has passed the key's integrity
 * check.
 */
package app.fragments;

import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.IntegrityCheckFailedException;

/**
 * Fragment bytes, optionally checked against their key on creation.
 */
public class FragmentData {

	private ContentKey checker;

	private byte[] data;
	
	

	public FragmentData(ContentKey checker, byte[] data, boolean check) throws IntegrityCheckFailedException{
		this.checker = checker;
		this.data = data;
		
		assert data != null;
		
		if( check ) {
			verifyIntegrity(checker);
		}
	}
	
	public FragmentData(ContentKey checker, byte[] data) throws IntegrityCheckFailedException{
		this(checker, data, true);
	}

	public byte[] getData() {
		return data;
	}
	
	
	public void verifyIntegrity(ContentKey key) throws IntegrityCheckFailedException{
		key.checkIntegrity(data);
	}
	
}
