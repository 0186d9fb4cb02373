package runtime;

import app.backup.BackupManager;

import com.lanladex.common.data.MachineId;

import config.ClientContext;

/**
 * The machine context of the meta core: the machine's id and store as the backup manager keeps
 * them.
 */
public class ServiceContext implements ClientContext {

	private final BackupManager backupManager;

	public ServiceContext(BackupManager backupManager) {
		this.backupManager = backupManager;
	}

	public MachineId getMachine() {
		return backupManager.getMachineId();
	}

	public BackupManager getStorage() {
		return backupManager;
	}
}
