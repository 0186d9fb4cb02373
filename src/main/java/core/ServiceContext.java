package core;

import app.session2.NetworkSession;

import bus.MessageBus;

import com.lanladex.common.rmi.client.ConnectionStatus;

import config.AppConfig;
import events.ChangeListener;

/**
 * The network environment of the running program: the message bus, the session with the network
 * and the state of the server connection. Whoever builds the network registers it with the
 * service locator before the application is created.
 */
public interface ServiceContext extends AppConfig {

	MessageBus getMessageBus();

	void addChangeListener(ChangeListener listener);

	ConnectionStatus getConnectionStatus();

	NetworkSession getNetwork();
}
