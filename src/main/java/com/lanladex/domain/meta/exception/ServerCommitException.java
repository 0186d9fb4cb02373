/*
 * Checked exception for a commit on the server, with or without a message.
 */
package com.lanladex.domain.meta.exception;

public class ServerCommitException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServerCommitException(String m){
		super(m);
	}

	public ServerCommitException() {
		super();
	}


}
