/*
 * Callback reporting that the work with a given id ended, and whether it succeeded.
 */
package app.progress;

public interface CompletionListener
{
	void onComplete( int id, boolean success );
}
