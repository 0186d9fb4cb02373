package listeners;

import app.protocol.messages3.UploadsMessage;

/**
 * Builds the reply to a signature range request (type 28).
 */
public interface SignatureRangeListener {
	void setMachineUploads(UploadsMessage machineUploads);
}
