/*
 * Holds an IP address as either a host string or raw bytes, and fills in the missing form lazily:
 * it gets the bytes by resolving the host through InetAddress on first use, and builds the dotted
 * string from four stored bytes. Equality and hashing compare the resolved bytes, so they may
 * trigger name resolution and wrap an UnknownHostException in ApplicationRuntimeException.
 */
package com.lanladex.common.addresses;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class IpAddress
{
	private String host;
	private byte[] addressBytes;

	public IpAddress ( final String host)
	{
		this.host = host;
	}

	/**
	 * Reads exactly four bytes, so only IPv4 fits here, and ByteBuffer.get throws
	 * BufferUnderflowException if fewer remain.
	 */
	public IpAddress ( final ByteBuffer buffer)
	{
		this.addressBytes = new byte[4];
		buffer.get( addressBytes);
	}

	public static IpAddress fromBuffer (final ByteBuffer buffer)
	{
		return new IpAddress( buffer);
	}

	public void toBytes ( final ByteBuffer buffer)
	{
		try
		{
			// Writes the resolved bytes, which are sixteen rather than four when the host resolves
			// to an IPv6 address.
			buffer.put( this.getAddressBytes());
		}
		catch ( final UnknownHostException e)
		{
			throw new ApplicationRuntimeException( e);
		}
	}

	public byte[] getAddressBytes () throws UnknownHostException
	{
		if ( this.addressBytes == null)
			this.addressBytes = InetAddress.getByName( this.host).getAddress();

		return this.addressBytes;
	}

	public String toDottedString ()
	{
		// Only taken when the buffer constructor left host null; masking with 0xFF turns a signed
		// byte such as -64 into 192.
		if ( this.host == null)
			this.host = ""
				+ ( this.addressBytes[ 0] & 0xFF) + "." 
				+ ( this.addressBytes[ 1] & 0xFF) + "." 
				+ ( this.addressBytes[ 2] & 0xFF) + "." 
				+ ( this.addressBytes[ 3] & 0xFF);

		return this.host;
	}

	public InetAddress getInetAddress () throws UnknownHostException
	{
		return this.addressBytes == null 
			? InetAddress.getByName( this.host) 
			: InetAddress.getByAddress( this.addressBytes);
	}

	@Override
	public boolean equals ( final Object other)
	{
		if ( !( other instanceof IpAddress))
			return false;

		try
		{
			return ArrayUtil.equals( this.getAddressBytes(), ((IpAddress)other).getAddressBytes());
		}
		catch ( final UnknownHostException e)
		{
			throw new ApplicationRuntimeException( e);
		}
	}

	@Override
	public int hashCode ()
	{
		try
		{
			return BufferCodec.bytesToInt( this.getAddressBytes());
		}
		catch ( final UnknownHostException e)
		{
			throw new ApplicationRuntimeException( e);
		}
	}

	@Override
	public String toString ()
	{
		return this.toDottedString();
	}
}
