package handler;

/**
 * Told that an element key list request (type 8) was answered (type 9).
 */
public interface EmptyRecordInitializer {
	void initEmptyRecord();
}
