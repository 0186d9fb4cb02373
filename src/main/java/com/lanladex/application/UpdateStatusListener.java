package com.lanladex.application;

/**
 * call-backs to show the update status to the user
 *
 */
public interface UpdateStatusListener {
	
	/**
	 * if true, then we are idle and ready to restart
	 */
	public boolean isIdle();
	
	/**
	 * if true, then the restart is allowed
	 */
	public boolean isRestartAllowed();
	
	/**
	 * if true, then a restart is still pending
	 */
	public boolean isPending();
	
	/**
	 * A null message clears the display, as UpdateFinishListener does when no restart is pending.
	 */
	public void displayMessage (String message);

}
