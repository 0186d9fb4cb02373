/*
 * Management client for ServerInfoManager refreshes that routes through a proxy only when asked
 * to, when the parent client allows it for the server and service type, and when the manager holds
 * at least one proxy address.
 */
package com.lanladex.common.addresses;

import app.servers.ManagementClient;

class ProxyRefreshRequest extends ManagementClient
{
	final ServerInfoManager manager;
	private final boolean requireProxy;

	ProxyRefreshRequest( final ServerInfoManager manager, final boolean accountDependent, final boolean requireProxy)
	{
		super( accountDependent);
		this.manager = manager;
		this.requireProxy = requireProxy;
	}

	@Override
	protected boolean usesProxy (final EServerType serverType, final EServiceType serviceType)
	{
		return this.requireProxy 
			&& super.usesProxy( serverType, serviceType)
			&& this.manager.getServerInfo( EServerType.PROXY).getAddressCount() > 0;
	}
}
