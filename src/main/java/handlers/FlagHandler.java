package handlers;

/**
 * Receives the flag of a list update reply (type 59).
 */
public interface FlagHandler {
	void setFlag(boolean flag);
}
