package com.lanladex.domain.meta.transactions.targetfinder;

/**
 * How a name clash between a new element and an existing one is handled: leave the new one out,
 * give it a unique name, put it in place of the existing one, or fail.
 */
public enum EDecision {
	SKIP, RENAME, REPLACE, FAIL
}
