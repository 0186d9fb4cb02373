package receivers;

import app.protocol.messages3.UploadsMessage;

/**
 * Receives the machine uploads of a signature range reply (type 29).
 */
public interface MachineUploadsReceiver {
	void initHandler(UploadsMessage uploads);
}
