/*
 * Called by a running job so its worker can switch it out for a better queued job.
 */
package com.lanladex.domain.content.remote.queue;

public interface Preemptible {
	public void checkPreemption();
}
