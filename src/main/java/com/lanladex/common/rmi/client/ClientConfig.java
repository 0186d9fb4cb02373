package com.lanladex.common.rmi.client;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.addresses.IpAddress;

import app.serializers.ByteSerializable;

/**
 * Configuration for one client: a fixed server address, port, server and service type.
 */
public class ClientConfig
{

	/**
	 * Whether posts are allowed when no config decides otherwise.
	 */
	public static boolean allowPostsByDefault = true;

	protected boolean master;
	EServerType serverType;
	EServiceType serviceType;
	IpAddress address;
	int port;

	public ClientConfig()
	{
	}
	public ClientConfig(EServerType serverType, EServiceType serviceType, IpAddress address)
	{
		this.serverType = serverType;
		this.serviceType = serviceType;
		this.address = address;
		port = -1;
	}
	public IpAddress getAddress()
	{
		return address;
	}
	public boolean hasPort()
	{
		return port != -1;
	}
	public int getPort()
	{
		return port;
	}
	public EServerType getServerType()
	{
		return serverType;
	}
	public EServiceType getServiceType()
	{
		return serviceType;
	}
	/**
	 * Check whether this client configuration allows calling with this message. Defaults to
	 * {@link #allowPostsByDefault}.
	 * @param msg
	 */
	public boolean isAllowed(ByteSerializable msg)
	{
		return allowPostsByDefault;
	}
	public String toString()
	{
		String s = "Config[master=" + master;
		if (address != null) {
			s += ", address=" + address.toDottedString();
		}
		if (port != -1) {
			s += ", port=" + port;
		}
		if (serverType != null) {
			s += ", serverType=" + serverType;
		}
		if (serviceType != null) {
			s += ", serviceType=" + serviceType;
		}
		return s + "]";
	}
}
