package registry;

import services.ServiceLocator;

/**
 * Hands the services that register here to the service locator.
 */
public class ServiceRegistry {

	public void register(Object service) {
		ServiceLocator.register(service);
	}
}
