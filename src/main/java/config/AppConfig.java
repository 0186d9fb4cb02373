package config;

import app.session2.NetworkSession;

import bus.MessageBus;

/**
 * The network parts the identity service sends its messages through: the session with the
 * network and the message bus.
 */
public interface AppConfig {

	NetworkSession getTransportConfig();

	MessageBus getNodeConfig();
}
