package transfer2;

/**
 * Told how a sending transfer goes: the blocks acknowledged so far, and how it ends.
 */
public interface TransferCallback {

	/** @param sentBlocks the number of blocks sent so far */
	void onAck(int sentBlocks);

	/** @param size the number of bytes sent */
	void complete(int size);

	/** @param status the status the receiver stopped the transfer with */
	void onStopped(int status);

	/** @param size the number of bytes sent before the error */
	void onError(Exception error, int size);
}
