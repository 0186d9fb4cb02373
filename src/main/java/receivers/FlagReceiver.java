package receivers;

/**
 * Builds the reply to a list update request (type 58).
 */
public interface FlagReceiver {
	void initHandler(boolean flag);
}
