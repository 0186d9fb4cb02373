/*
 * Passes progress events on to any number of ProgressListeners and keeps the latest state, so a
 * listener added late first receives a replay of it. Fields are updated and the listener array is
 * captured under the object's lock, but listeners are called outside it. The field is reassigned
 * on each add, so a running callback loop keeps the snapshot it took.
 */
package com.lanladex.common.tools;

public class ListenerBroadcaster
	implements ProgressListener
{

	private ProgressListener[] listeners = new ProgressListener[0];
	private long size;
	private long processedBytes;
	/**
	 * Sum of all onProgress increments, as processedBytes is for onProgressBytes; size holds only
	 * the last total.
	 */
	private long progress;

	private boolean done;
	private String name;
	private String detail;
	/**
	 * Once set, addListener no longer registers new listeners and reports this failure to them
	 * instead.
	 */
	private Throwable failure;

	public void addListener (ProgressListener listener)
	{
		try {
			long p, s, pb;
			String n, d;
			boolean dd;
			synchronized (this) {
				p = progress;
				s = size;
				pb = processedBytes;
				n = name;
				d = detail;
				dd = done;

				if (failure != null) {
					// Throwing before the append skips registration. The catch below passes the
					// failure to onError, except a TaskAbortedException, which is dropped.
					throw failure;
				}
				listeners = ArrayUtil.append (listeners, listener,
					new ProgressListener[listeners.length + 1]);
			}
			// notify new listener of current progress
			if (n != null) {
				listener.onMessage (n);
			}
			// Sums are replayed as one increment: after onProgress(3) and onProgress(4), a new
			// listener receives onProgress(7).
			listener.onProgress (p);
			if (d != null) {
				listener.onDetail (d);
			}
			listener.onTotalBytes (s);
			listener.onProgressBytes (pb);
			if (dd) {
				listener.done ();
			}
		} catch (TaskAbortedException tae) {
            // ignore
		} catch (Throwable t) {
			listener.onError (t);
		}
	}

	public void onProgress (long progress)
	{
		ProgressListener[] lst = null;
		synchronized (this) {
			lst = listeners;
			// The running total grows by the increment, while listeners receive the increment
			// itself.
			this.progress += progress;
		}
		for (ProgressListener l : lst) {
			l.onProgress (progress);
		}
	}

    /**
     * Setting done makes later-added listeners receive done() on replay. Every other current
     * listener is told done; the one that raised the abort is skipped.
     */
    private void notifyAborted(ProgressListener orig, TaskAbortedException ex)
    {
        ProgressListener [] lst = null;
        synchronized (this) {
            this.done = true; // mark as done
            lst = listeners;
        }

        for (ProgressListener l : lst) {
            // do not notify original listener
            if (orig != l) {
                l.done();
            }
        }
    }

	public void done ()
	{
		ProgressListener[] lst = null;
		synchronized (this) {
			this.done = true;
			lst = listeners;
		}
		for (ProgressListener l : lst) {
			l.done ();
		}
	}

	public void onError (Throwable t)
	{
		ProgressListener[] lst = null;
		synchronized (this) {
			this.failure = t;
			lst = listeners;
		}
		for (ProgressListener l : lst) {
			l.onError (t);
		}
	}

	public void onMessage (String progressMessage) throws TaskAbortedException
	{
		ProgressListener[] lst = null;
		synchronized (this) {
			lst = listeners;
			this.name = progressMessage;
		}
		for (ProgressListener l : lst) {
            try {
                l.onMessage(progressMessage);    
            } catch (TaskAbortedException e) {
                // Listeners after l in the snapshot never get this message; the abort goes on to
                // the caller.
                this.notifyAborted(l, e);
                throw e;
            }
		}
	}

	public void onDetail (String progressMessage) throws TaskAbortedException
    {
		ProgressListener[] lst = null;
		synchronized (this) {
			lst = listeners;
			this.detail = progressMessage;
		}
		for (ProgressListener l : lst) {
			try {
                l.onDetail(progressMessage);    
            } catch (TaskAbortedException e) {
                this.notifyAborted(l, e);
                throw e;
            }
		}
	}

	public void onProgressBytes (long bytesProcessed) throws TaskAbortedException
	{
		ProgressListener[] lst = null;
		synchronized (this) {
			lst = listeners;
			// Processed bytes are kept apart from the total that onTotalBytes sets and addListener
			// replays.
			this.processedBytes += bytesProcessed;
		}
		for (ProgressListener l : lst) {
            try {
                l.onProgressBytes(bytesProcessed);
            } catch (TaskAbortedException e) {
                this.notifyAborted(l, e);
                throw e;
            }
		}
	}

	public void onTotalBytes (long bytesTotal) throws TaskAbortedException
	{
		ProgressListener[] lst = null;
		synchronized (this) {
			lst = listeners;
			// Replaced, not summed, unlike progress and processedBytes.
			this.size = bytesTotal;
		}
		for (ProgressListener l : lst) {
            try {
                l.onTotalBytes(bytesTotal);
            } catch (TaskAbortedException e) {
                this.notifyAborted(l, e);
                throw e;
            }
		}
	}

}
