package com.lanladex.domain.meta.storage.database.approved;

/**
 * Life of an element request: created, sent to the server, decrypting the answer, completed.
 */
public enum ERequestState {
	CREATED,
	SENT_TO_SERVER,
	DECRYPTING,
	COMPLETED;
}
