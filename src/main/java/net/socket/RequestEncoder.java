package net.socket;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;

/**
 * Ports of the proxy that forwards requests, framed by {@link ServerTypedSocket}, to their server.
 */
public class RequestEncoder
{
	public static final int[] DEFAULT_PORTS = {EServerType.PROXY.getPort(EServiceType.FRONTEND)};
}
