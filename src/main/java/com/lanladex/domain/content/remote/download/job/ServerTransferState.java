/*
 * A three-stage state set without the request and start steps of NodeTransferState.
 */
package com.lanladex.domain.content.remote.download.job;

enum ServerTransferState {
	MAYBE_ONLINE,
	TRANSFERRING,
	COMPLETED
}
