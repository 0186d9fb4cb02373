package app.monitor;

import app.messages.FlaggedMessage;

import client.AbstractClient;

import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;

/**
 * Sends monitoring samples to the MONITORING server.
 */
public class MonitoringSender extends AbstractClient {

	/**
	 * @param proxyable passed on to AbstractClient
	 */
	public MonitoringSender(boolean proxyable) {
		super(new MonitoringProtocol(), null, proxyable);
	}

	@Override
	protected EServerType getServerType() {
		return EServerType.MONITORING;
	}

	@Override
	protected EServiceType getServiceType() {
		return EServiceType.FRONTEND;
	}

	/**
	 * Sends the sample; the outcome reaches the listener.
	 */
	public void sendReport(ReportListener listener, FlaggedMessage sample) {
		connection.send(protocolFactory, getServerType(), new ReportRequest(sample), listener);
	}
}
