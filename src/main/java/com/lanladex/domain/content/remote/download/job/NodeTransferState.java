/*
 * Per-node transfer stages, in the order a successful NodeTransferJob passes through them.
 */
package com.lanladex.domain.content.remote.download.job;

enum NodeTransferState {
	MAYBE_ONLINE,
	REQUEST_SENT,
	STARTED,
	TRANSFERRING,
	COMPLETED
}
