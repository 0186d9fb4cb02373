package handlers;

/**
 * Builds the reply to a file owners request (type 12).
 */
public interface FileOwnersHandler {
	void initOwnerList();
}
