package com.lanladex.loader.service;

/**
 * Progress is either polled through the count methods or pushed to a listener. countTotalItems is
 * meaningless while isAdhoc is true.
 */
public interface IUpdater {
	/**
	 * shows the progress to the GUI one way (either by inactivating the GUI
	 * somehow or by listening to {@link #setListener(IUpdaterListener)}
	 * and not using this)
	 * 
	 * @return an integer ranging from 0 to {@link #countTotalItems()}
	 *         representing the number of items received and processed so far
	 */
	int countReceivedItems();

	/**
	 * @return true if and only if there are additional packages that are
	 *         still requested and not yet answered.
	 */
	boolean isRequestPending();

	/**
	 * shows the progress to the GUI. the maximum you can expect from
	 *         {@link #countReceivedItems()}
	 * 
	 * @see #isAdhoc() if it is, don't use this.
	 */
	int countTotalItems();

	/**
	 * shows that you cannot trust
	 *         {@link #countTotalItems()}
	 */
	boolean isAdhoc();

	/**
	 * 
	 * @return the problem encountered by the updater, or <code>null</code>.
	 */
	public Exception getProblem();

	int getVersion();

	void setListener(IUpdaterListener listener);

	/**
	 * The listener is told once the update has ended.
	 */
	void setFinishedListener(IFinishedListener listener);
}
