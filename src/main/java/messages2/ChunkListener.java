/*
 * Callback that delivers key chunks and signals when the last batch has arrived.
 */
package messages2;

import client.ErrorListener;

public interface ChunkListener extends ErrorListener {
	void onChunks(int k, byte[][] keys, boolean finished);
}
