package handler;

/**
 * Receives the flag of a fragmented descriptor reply (type 45).
 */
public interface FlagSetter {
	void setFlag(boolean flag);
}
