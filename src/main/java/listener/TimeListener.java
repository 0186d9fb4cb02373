package listener;

/**
 * Callback that receives a time value as a long.
 */
public interface TimeListener {

	/**
	 * notifies a TimeListener of a time
	 * 
	 * @param fileTime
	 *            time received
	 */
	void onTime(final long fileTime);
}
