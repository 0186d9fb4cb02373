/*
 * Replacement, written for this project, of the MP3 tag reader's exception for a file whose tags
 * can't be read. Only the members the project calls.
 */
package org.cmc.music.common;

public class ID3ReadException extends Exception {
	private static final long serialVersionUID = 1L;

	public ID3ReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
