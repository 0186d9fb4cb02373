package buffer;

/**
 * Buffer with an adjustable size.
 */
public interface Buffer2 {
	int getSize();

	/**
	 * Implementations may adjust the requested size, so read it back with getSize.
	 */
	void setSize(int size);

	void finish();
}
