/*
 * Replacement, written for this project, of the UPnP library's root device: where a gateway's
 * device description was found. Only the members the project calls.
 */
package net.sbbi.upnp.devices;

import java.net.URL;

public class UPNPRootDevice
{
	private final URL deviceDefLoc;

	public UPNPRootDevice(URL deviceDefLoc)
	{
		this.deviceDefLoc = deviceDefLoc;
	}

	public URL getDeviceDefLoc()
	{
		return deviceDefLoc;
	}
}
