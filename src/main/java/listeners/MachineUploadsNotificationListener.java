package listeners;

import app.protocol.messages3.UploadsMessage;

/**
 * Receives the machine uploads of a signed hash reply (type 49).
 */
public interface MachineUploadsNotificationListener {
	void onMachineUploads(UploadsMessage machineUploads);
}
