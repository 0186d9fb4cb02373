package callbacks;

import app.upload.KeyOffsetList;
import client.ErrorListener;
import fragments.FragmentList;

/**
 * Answer to the registration of a chunk's references with the list server.
 */
public interface UploadCallback extends ErrorListener {

	/**
	 * @param offsets the quota offsets granted for the registered keys
	 * @param fragments the file's fragment list as the list server holds it
	 */
	void onUploaded(KeyOffsetList offsets, FragmentList fragments);
}
