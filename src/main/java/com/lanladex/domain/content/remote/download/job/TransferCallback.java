/*
 * Listener for transfer changes: a general change signal plus per-node start and progress notices.
 */
package com.lanladex.domain.content.remote.download.job;

import com.lanladex.common.data.NodeId;

public interface TransferCallback {
	void notifyChanged();

	void notifyNodeStarted(NodeId id);
	void notifyNodeProgress(NodeId id);
}
