/*
 * Receives the outcome of a stamp request: the stamp, or onFailure after an I/O error.
 */
package com.lanladex.domain.meta.storage.database.stamp;

public interface StampListener {

	void onStamp(int stamp);

	void onFailure();

}
