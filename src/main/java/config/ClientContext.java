package config;

import app.backup.BackupManager;

import com.lanladex.common.data.MachineId;

/**
 * What the client's own parts need to know of the machine they run on: its id and the store of
 * its own values.
 */
public interface ClientContext {

	MachineId getMachine();

	BackupManager getStorage();
}
