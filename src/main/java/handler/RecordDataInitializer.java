package handler;

/**
 * Builds the reply to a list range request (type 42).
 */
public interface RecordDataInitializer {
	void initRecordData();
}
