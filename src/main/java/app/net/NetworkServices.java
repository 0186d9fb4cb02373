package app.net;

import app.net.settings.EndpointSettings;
import app.settings2.SettingsContext;

import app.logging.ErrorReporter;

import java.io.IOException;

/**
 * The network side services of the running program: the status server and the limit handler.
 * initialize creates them from the settings (the status server starts when its settings say
 * enabled); before that isInitialized is false and the commands only change the settings.
 */
public class NetworkServices {

	private static StatusServer statusServer;

	private static LimitHandler limitHandler;

	public static synchronized void initialize(SettingsContext settings) {
		if (statusServer != null)
			return;
		limitHandler = new LimitHandler();
		limitHandler.reload();
		statusServer = new StatusServer();
		EndpointSettings endpoint = settings.getSettings().getStatusServerSettings();
		if (endpoint.isEnabled()) {
			try {
				statusServer.start(endpoint);
			} catch (IOException e) {
				ErrorReporter.reportError(e);
			}
		}
	}

	/**
	 * Stops the status server and drops the services.
	 */
	public static synchronized void shutdown() {
		if (statusServer != null)
			statusServer.stop();
		statusServer = null;
		limitHandler = null;
	}

	public static synchronized boolean isInitialized() {
		return statusServer != null;
	}

	public static synchronized StatusServer getStatusServer() {
		if (statusServer == null)
			throw new IllegalStateException("network services are not initialized");
		return statusServer;
	}

	public static synchronized LimitHandler getLimitHandler() {
		if (limitHandler == null)
			throw new IllegalStateException("network services are not initialized");
		return limitHandler;
	}
}
