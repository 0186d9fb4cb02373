package com.lanladex.common.rmi.client;

import com.lanladex.common.exception.CouldNotConnectException;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.MonotonicClock;

import java.io.IOException;

import client.ErrorListener;
import client.ResponseFuture;
import message.ProtocolMessage;

/**
 * A job waiting for the response to one request of a
 * {@link com.lanladex.common.rmi.client.RemoteClient}.
 */
public class DispatchJob
{
	/**
	 * Receives the response or the error of this job.
	 */
	protected final ErrorListener target;
	/**
	 * The sequence in this job.
	 */
	private final short sequenceNumber;
	/**
	 * When this job was created.
	 */
	private final long startTime;
	private final CallTimingReporter stats;

	public DispatchJob(ErrorListener target, short sequenceNumber)
	{
		this(target, sequenceNumber, null);
	}
	public DispatchJob(ErrorListener target, short sequenceNumber, CallTimingReporter stats)
	{
		startTime = MonotonicClock.elapsedMillis();
		this.target = target;
		this.sequenceNumber = sequenceNumber;
		this.stats = stats;
	}
	public short getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void dispatchAll(ProtocolMessage[] orig)
	{
		if (target instanceof ResponseFuture) {
			((ResponseFuture) target).setState(orig.length);
		}
		for (ProtocolMessage msg : orig) {
			complete(msg, null, null);
		}
	}
	/**
	 * Delivers either the message, the remote exception or the io exception to the target.
	 * 
	 * @param orig The received message, might be null.
	 * @param serialized The deserialized exception, might be null.
	 * @param e The io problem, used if both others are null.
	 */
	public void complete(ProtocolMessage orig, RemoteException serialized, IOException e)
	{
		if (target != null) {
			final int time = (int) (MonotonicClock.elapsedMillis() - startTime);
			if (stats != null) {
				stats.recordDuration(time);
			}
			if (orig != null) {
				orig.dispatch(target);
			} else if (serialized != null) {
				if (serialized.isTreatAsConnectionProblem()) {
					target.onIOException(new CouldNotConnectException(serialized));
				} else {
					target.onRemoteException(serialized);
				}
			} else {
				assert e != null;
				target.onIOException(e);
			}
		}
	}
	public String toString()
	{
		return "DispJob[seq=" + sequenceNumber + ", disp=" + target + "]";
	}
	public ErrorListener getTarget()
	{
		return target;
	}
}
