package core;

import app.backup.NodeTable;
import app.storage.StorageNodeConnection;

import bus.MessageBus;

/**
 * What the upload jobs need of the network environment: the bus fragments are produced for, the
 * known storage nodes and the connection that carries fragments to them.
 */
public interface Environment {

	MessageBus getFragmentStore();

	NodeTable getNodeTable();

	StorageNodeConnection getWorkerPool();
}
