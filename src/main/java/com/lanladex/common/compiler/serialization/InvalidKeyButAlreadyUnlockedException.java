/*
 * Thrown when unlocking an already unlocked element; each construction logs an info message.
 */
package com.lanladex.common.compiler.serialization;

import app.logging.ErrorReporter;

public class InvalidKeyButAlreadyUnlockedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidKeyButAlreadyUnlockedException()
	{
		ErrorReporter.getLogger().info("Already Unlocked");
	}
}
