package lifecycle;

/**
 * A service the application starts once it is built.
 */
public interface ServiceLifecycle {

	/**
	 * Called when the application starts.
	 */
	void onInit();
}
