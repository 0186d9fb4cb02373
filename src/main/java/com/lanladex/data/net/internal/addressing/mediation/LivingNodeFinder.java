package com.lanladex.data.net.internal.addressing.mediation;

import com.lanladex.common.data.SimpleAddress;
import com.lanladex.common.exception.ApplicationRuntimeException;
import app.ping.RequestSender;
import app.net.address.Address;
import app.net.address.AddressProvider;
import app.receiving.PacketReceiver;
import relay.PingMessage;

public class LivingNodeFinder {

	private RequestSender rt;

	public LivingNodeFinder(RequestSender rt) {
		this.rt = rt;
	}

	/**
	 * Throws ApplicationRuntimeException when called on the packet receiver thread.
	 */
	public PingMessage findLivingNode(AddressProvider persistentAddresses) throws NoLivingNodeException, InterruptedException {
		if (PacketReceiver.isReceiverThread())
			throw new ApplicationRuntimeException("Forbidden thread");
		return searchLivingNode(persistentAddresses);
	}

	private PingMessage searchLivingNode(AddressProvider persistentAddresses) throws NoLivingNodeException, InterruptedException {
		Address[] acceptable = persistentAddresses.getAddresses(5);

		SimpleAddress[] addresses = new SimpleAddress[acceptable.length];

		for (int i = 0; i < acceptable.length; i++) {
			addresses[i] = acceptable[i].copy().getLocalAddress();
		}

		// The results array is indexed like addresses. The first reply in provider order wins, and
		// an empty provider throws NoLivingNodeException.
		PingMessage[] results = rt.requestAll(addresses, 1000, 5);
		for (int i = 0; i < acceptable.length; i++) {
			if (results[i] != null) {
				return results[i];
			}
		}
		throw new NoLivingNodeException();
	}
}
