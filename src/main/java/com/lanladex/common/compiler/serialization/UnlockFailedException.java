/*
 * Checked exception for a failed unlock, optionally carrying the element that failed; getElement
 * returns null when a constructor without an element was used.
 */
package com.lanladex.common.compiler.serialization;

public class UnlockFailedException extends Exception
{
	private static final long serialVersionUID = 1L;
	private EncryptedElement elem;

	public UnlockFailedException()
	{
		super();
	}

	public UnlockFailedException(String msg)
	{
		super(msg);
	}
	
	public UnlockFailedException(Throwable t, EncryptedElement elem)
	{
		super(t);
		this.elem = elem;
	}
	
	public UnlockFailedException(String msg, EncryptedElement elem)
	{
		super(msg);
		this.elem = elem;
	}

	public EncryptedElement getElement()
	{
		return elem;
	}
}
