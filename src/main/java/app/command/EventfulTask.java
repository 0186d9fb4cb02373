package app.command;

import com.lanladex.api.ApiEventHandler;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.EventApiMessage;
import com.lanladex.common.tools.ProgressListener;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A task of a session that runs on the session's task runner and tells the api caller of its
 * course: by its progress (0 to 100 percent, polled by the status commands) and by events on the
 * event channel of the connection its request came in on. The events carry the task's id, the
 * task kind (getMessageType) and one of the EVENT_ values.
 */
abstract class EventfulTask implements ProgressListener {

	private static final Logger log = Logger.getLogger(EventfulTask.class.getName());

	static final int EVENT_STARTED = 64;
	static final int EVENT_DONE = 65;
	static final int EVENT_FAILED = 66;
	static final int EVENT_CANCELLED = 67;

	protected final Session session;

	protected final ApiMessage request;

	private int id;

	private long total;

	private long processed;

	private boolean finished;

	private volatile boolean cancelled;

	private Throwable error;

	private Thread runner;

	EventfulTask(Session session, ApiMessage request) {
		this.session = session;
		this.request = request;
	}

	void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Runs the task unless it was cancelled before; a cancel while it runs interrupts it.
	 */
	public void run() {
		synchronized (this) {
			if (cancelled)
				return;
			runner = Thread.currentThread();
		}
		try {
			doRun();
		} catch (InterruptedException e) {
			if (!cancelled)
				onError(e);
		} catch (RuntimeException e) {
			onError(e);
		} finally {
			synchronized (this) {
				runner = null;
			}
			// a cancel may have interrupted the runner after doRun ended
			Thread.interrupted();
		}
	}

	protected abstract void doRun() throws InterruptedException;

	/**
	 * @return the task kind sent with its events
	 */
	protected abstract byte getMessageType();

	/**
	 * Stops the task and forgets it in its session.
	 */
	public void cancel() {
		synchronized (this) {
			cancelled = true;
			if (runner != null)
				runner.interrupt();
		}
		session.removeTask(id);
		sendEvent(EVENT_CANCELLED);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * @return the progress in percent of the total (100 once done)
	 */
	public synchronized int getProgress() {
		if (finished)
			return 100;
		if (total <= 0)
			return 0;
		return (int) Math.min(99, processed * 100 / total);
	}

	public synchronized Throwable getError() {
		return error;
	}

	/**
	 * Writes an event for this task on the event channel of the request's connection, if it has
	 * one.
	 */
	protected void sendEvent(int value) {
		ApiEventHandler handler = request.getEventHandler();
		if (handler == null)
			return;
		try {
			handler.writeEvent(new EventApiMessage(id, getMessageType(), value), request.getSequenceNumber());
		} catch (IOException e) {
			log.log(Level.FINE, "event " + value + " of task " + id + " not sent", e);
		}
	}

	/**
	 * Sets the total amount of the task.
	 */
	public synchronized void onProgress(long progress) {
		total = progress;
	}

	public synchronized void onTotalBytes(long sizeTotal) {
		total = sizeTotal;
	}

	/**
	 * Adds processed bytes.
	 */
	public synchronized void onProgressBytes(long progress) {
		processed += progress;
	}

	public void onMessage(String message) {
	}

	public void onDetail(String message) {
	}

	public void done() {
		synchronized (this) {
			finished = true;
		}
		sendEvent(EVENT_DONE);
	}

	public void onError(Throwable t) {
		synchronized (this) {
			error = t;
		}
		log.log(Level.WARNING, "task " + id + " failed", t);
		sendEvent(EVENT_FAILED);
	}
}
