package app.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanladex.domain.content.remote.queue.EJobState;
import com.lanladex.domain.content.remote.queue.EReasonNotRunning;
import com.lanladex.domain.content.remote.queue.JobStoppedException;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * A job's state moves from queued (resting) to running to finished or failed, and the state the
 * queue saved comes back after a restart.
 */
public class JobStatusTest {

	private static JobStatus restart(JobStatus status) {
		ByteBuffer buffer = ByteBuffer.allocate(256);
		status.toBytes(buffer);
		buffer.flip();
		JobStatus read = new JobStatus();
		read.readFrom(buffer);
		return read;
	}

	@Test
	public void finishedStateSurvivesARestartAndStaysEnded() {
		JobStatus status = new JobStatus(0);
		assertEquals(EJobState.RESTING, status.getState());
		status.start();
		assertTrue(status.isRunning());
		status.setState(EJobState.FINISHED, EReasonNotRunning.REACTIVE_SATISFIED, null);
		status.setState(EJobState.FAILED, EReasonNotRunning.IO_EXCEPTION, null);
		JobStatus read = restart(status);
		assertEquals(EJobState.FINISHED, read.getState());
		assertEquals(EReasonNotRunning.REACTIVE_SATISFIED, read.getReason());
		assertTrue(read.hasEnded());
	}

	@Test
	public void restingJobIsRetriedAndFailedJobCannotStart() {
		JobStatus status = new JobStatus(0);
		status.start();
		status.setState(EJobState.RESTING, EReasonNotRunning.FORCED_BECAUSE_OFFLINE, null);
		JobStatus read = restart(status);
		assertEquals(EJobState.RESTING, read.getState());
		assertFalse(read.hasEnded());
		read.start();
		read.setState(EJobState.FAILED, EReasonNotRunning.IO_EXCEPTION, null);
		try {
			read.start();
			throw new AssertionError("an ended job started again");
		} catch (Exception e) {
			assertTrue(e instanceof JobStoppedException);
			assertEquals(EJobState.FAILED, restart(read).getState());
		}
	}
}
