/*
 * Veto raised when stored data would exceed free space, with both sizes written into the message
 * through FormatUtils.formatBytes. The two getters recover those sizes by slicing the message
 * text.
 */
package com.lanladex.domain.meta.exception;

import com.lanladex.common.tools.FormatUtils;

public class QuotaExceededException extends VetoException {
	private static final long serialVersionUID = 1L;

	public QuotaExceededException(long size, long freeStorage) {
		super("Not enough free storage space. You have tried to insert an item of size " + FormatUtils.formatBytes(size) + " but there is only " + FormatUtils.formatBytes(freeStorage) + " of free space left.");
	}

	public QuotaExceededException() {
		super("You have no free storage left.");
	}

	public String getFileSize(){
		// The size is cut from between "size " and " but" in the two-argument message; for an item
		// of size X, the result is the formatted X.
		int begin = getMessage().indexOf("size ")+5;
		int end = getMessage().indexOf(" but");
		return getMessage().substring(begin, end);
	}

	public String getSpaceLeft(){
		// Uses the same slicing as getFileSize, taking the text between "only " and " of free".
		int begin = getMessage().indexOf("only ")+5;
		int end = getMessage().indexOf(" of free");
		return getMessage().substring(begin, end);
	}
}
