package fragment;

import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.NodeId;

/**
 * Where one fragment of a list is stored: on a fragment server, on a peer node, or both.
 */
public interface FragmentEntry {

	boolean hasServer();

	/** The key under which the fragment server of this entry keeps the fragment of fileHash. */
	ContentKey getContentKey(HashKey fileHash);

	boolean hasNode();

	NodeId getNode();
}
