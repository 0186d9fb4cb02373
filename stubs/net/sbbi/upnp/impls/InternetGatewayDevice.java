/*
 * Replacement, written for this project, of the UPnP library's internet gateway device: finds the
 * gateways of the local network and sets their port mappings. It hands the work on to
 * org.bitlet:weupnp. Only the members the project calls.
 */
package net.sbbi.upnp.impls;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import net.sbbi.upnp.devices.UPNPRootDevice;
import net.sbbi.upnp.messages.UPNPResponseException;

import org.bitlet.weupnp.GatewayDevice;
import org.bitlet.weupnp.GatewayDiscover;
import org.bitlet.weupnp.PortMappingEntry;
import org.xml.sax.SAXException;

public class InternetGatewayDevice
{
	private final GatewayDevice device;

	private InternetGatewayDevice(GatewayDevice device)
	{
		this.device = device;
	}

	/**
	 * Looks for gateways for up to <code>timeout</code> milliseconds.
	 * @return the gateways found, or null if none answered
	 */
	public static InternetGatewayDevice[] getDevices(int timeout) throws IOException
	{
		final GatewayDiscover discover = new GatewayDiscover();
		discover.setTimeout(timeout);
		final Map<?, GatewayDevice> found;
		try {
			found = discover.discover();
		} catch (SAXException e) {
			throw new IOException("Invalid gateway description", e);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		if (found == null || found.isEmpty()) {
			return null;
		}
		final InternetGatewayDevice[] devices = new InternetGatewayDevice[found.size()];
		int i = 0;
		for (GatewayDevice d : found.values()) {
			devices[i++] = new InternetGatewayDevice(d);
		}
		return devices;
	}

	public UPNPRootDevice getIGDRootDevice()
	{
		try {
			return new UPNPRootDevice(device.getLocation() == null ? null : new URL(device.getLocation()));
		} catch (MalformedURLException e) {
			return new UPNPRootDevice(null);
		}
	}

	/**
	 * @return the mapping of <code>externalPort</code>, or null if there is none
	 */
	public PortMappingEntry getSpecificPortMappingEntry(String remoteHost, int externalPort, String protocol)
		throws IOException, UPNPResponseException
	{
		final PortMappingEntry entry = new PortMappingEntry();
		try {
			return device.getSpecificPortMappingEntry(externalPort, protocol, entry) ? entry : null;
		} catch (SAXException e) {
			throw new UPNPResponseException("Invalid answer of " + device.getLocation(), e);
		}
	}

	public boolean deletePortMapping(String remoteHost, int externalPort, String protocol)
		throws IOException, UPNPResponseException
	{
		try {
			return device.deletePortMapping(externalPort, protocol);
		} catch (SAXException e) {
			throw new UPNPResponseException("Invalid answer of " + device.getLocation(), e);
		}
	}

	/**
	 * Maps <code>externalPort</code> of the gateway to <code>internalPort</code> of
	 * <code>internalClient</code>. The lease is left to the gateway, which the library asks for an
	 * unlimited one.
	 */
	public boolean addPortMapping(String description, String remoteHost, int internalPort, int externalPort,
		String internalClient, int leaseDuration, String protocol) throws IOException, UPNPResponseException
	{
		try {
			return device.addPortMapping(externalPort, internalPort, internalClient, protocol, description);
		} catch (SAXException e) {
			throw new UPNPResponseException("Invalid answer of " + device.getLocation(), e);
		}
	}

	public String toString()
	{
		return device.getFriendlyName() + " (" + device.getLocation() + ")";
	}
}
