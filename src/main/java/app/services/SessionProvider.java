package app.services;

import app.backup.BackupManager;
import app.monitoring.NodeListener;
import app.session2.NetworkSession;

import bus.MessageBus;

/**
 * The network session of the running program, with its message bus and the backup manager whose
 * machine it runs as.
 */
public interface SessionProvider {

	NetworkSession getSession();

	MessageBus getTransport();

	BackupManager getBackupManager();

	void addListener(NodeListener listener);
}
