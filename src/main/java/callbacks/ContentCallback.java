package callbacks;

import client.ErrorListener;
import com.lanladex.common.data.HashKey;

/**
 * Answer to the question whether the content server holds a chunk.
 */
public interface ContentCallback extends ErrorListener {

	/**
	 * @param stored whether the chunk of that hash is stored
	 */
	void onKeyStored(HashKey hash, boolean stored);
}
