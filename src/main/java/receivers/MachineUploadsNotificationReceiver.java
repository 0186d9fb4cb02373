package receivers;

import app.protocol.messages3.UploadsMessage;

/**
 * Builds the reply to a signed hash request (type 48).
 */
public interface MachineUploadsNotificationReceiver {
	void initHandler(UploadsMessage uploads);
}
