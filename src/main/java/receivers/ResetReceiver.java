package receivers;

/**
 * Told that a job owner hash request (type 6) was answered (type 7).
 */
public interface ResetReceiver {
	void initHandler();
}
