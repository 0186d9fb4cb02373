package com.lanladex.loader.service;

/**
 * listens to a certain item
 * 
 *  
 */
public interface IUpdaterListener {
	/**
	 * An item is identified by its command name together with a short hash.
	 */
	public void notifyRequested(String cmd, short hash);

	public void notifyArrived(String cmd, short hash);
	
	public void notifyCompleted();
	
	/** a severe error occurred. */
	public void notifyFailed(Exception e);
}
