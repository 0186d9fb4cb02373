package app.services;

import messages2.ServerSender;

/**
 * Lets a paused MACHINE server client send, once the scheduler runs it.
 */
public class SenderTask implements Runnable {

	private final ServerSender queue;

	public SenderTask(ServerSender queue) {
		this.queue = queue;
	}

	public void run() {
		queue.resume();
	}
}
