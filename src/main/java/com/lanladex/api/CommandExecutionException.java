package com.lanladex.api;

/**
 * Thrown when an api command fails. The code travels back to the api caller together with the
 * message; 0 stands for an unknown failure, 1 for a general one (bad argument, unknown command).
 */
public class CommandExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public CommandExecutionException(int code, String message) {
		super(message);
		this.code = code;
	}

	public CommandExecutionException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public CommandExecutionException(int code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	public CommandExecutionException(Throwable cause) {
		this(0, cause);
	}

	public int getCode() {
		return code;
	}
}
