package com.lanladex.loader.service;

/**
 * Told by an updater when its update has ended.
 */
public interface IFinishedListener {

	/**
	 * @param t the problem that ended the update, or null if it completed
	 */
	void notifyUpdateFinished(Throwable t);
}
