package com.lanladex.loader.service;

/**
 * Thrown when an update check finds that the application is already up to date.
 */
public class AlreadyUptoDateException extends Exception {

	/**
	 * A fixed serial version keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

}
