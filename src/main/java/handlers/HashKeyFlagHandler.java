package handlers;

import com.lanladex.common.data.HashKey;

/**
 * Receives a hash key and its flag (type 31).
 */
public interface HashKeyFlagHandler {
	void setFlagged(HashKey hashKey, boolean flag);
}
