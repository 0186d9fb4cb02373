package com.lanladex.common.tools;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.exception.FeedbackException;

/**
 * <p>
 * Signals the abortion of a task. It carries a localized message.
 * </p>
 */
public class TaskAbortedException extends FeedbackException {

	private static final long serialVersionUID = 1L;

	public TaskAbortedException() {
		super(Messages.getString("Error.TaskAbortException.OperationAborted"));
	}

	/**
	 * Uses the same localized abort message as the no-argument form, but keeps the underlying
	 * cause chained.
	 */
	public TaskAbortedException(Throwable cause) {
		super(Messages.getString("Error.TaskAbortException.OperationAborted"), cause);
	}

}
