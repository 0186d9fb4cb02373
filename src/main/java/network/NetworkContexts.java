package network;

import core.ServiceContext;

import services.ServiceLocator;

/**
 * Finds the network context of the running program.
 */
public class NetworkContexts {

	/**
	 * @return the session with the network of the registered network environment
	 * @throws IllegalStateException while no network environment is registered
	 */
	public static NetworkContext current() {
		return ServiceLocator.lookup(ServiceContext.class).getNetwork();
	}
}
