/*
 * Callback receiving a count reached out of a total, plus a success flag.
 */
package app.progress;

public interface ProgressListener
{
	void onProgress( int resectedAppCount, int totalAppCount, boolean success );
}
