package handler;

import app.protocol.messages3.UploadsMessage;

/**
 * Builds the reply to a machine uploads request (type 54).
 */
public interface ListRecordSetter {
	void setListRecord(UploadsMessage record);
}
