/*
 * Replacement, written for this project, of the UPnP library's exception for an error answer of a
 * gateway. Only the members the project calls.
 */
package net.sbbi.upnp.messages;

public class UPNPResponseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UPNPResponseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
