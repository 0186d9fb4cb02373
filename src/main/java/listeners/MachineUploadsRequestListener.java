package listeners;

import app.protocol.messages3.UploadsMessage;

/**
 * Receives the machine uploads of a signature-only request's reply (type 55).
 */
public interface MachineUploadsRequestListener {
	void onMachineUploadsRequest(UploadsMessage machineUploads);
}
