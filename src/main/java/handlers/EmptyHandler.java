package handlers;

/**
 * Told that a list range request (type 42) was answered with an empty reply (type 43).
 */
public interface EmptyHandler {
	void onEmpty();
}
