package com.lanladex.domain.content.remote.queue;

import java.io.PrintStream;

/**
 * Signals that a job stopped. It carries the state the job should move to, an optional reason it
 * is not running, and a log line that printStackTrace prints before the normal trace. The
 * no-argument form means FINISHED. Constructors that take no reason leave getReason returning
 * null.
 */
public class JobStoppedException extends Exception {
	
	private static final long serialVersionUID = 1L;

	private EJobState newState;
	private String logInfo;
    private EReasonNotRunning reason;
	
	public JobStoppedException() {
		this(EJobState.FINISHED);
	}
	
	public JobStoppedException(EJobState newState) {
		this(newState.toString(), newState);
	}
	
	public JobStoppedException(String status, EJobState newState) {
		this.logInfo = status;
		this.newState = newState;
	}
	
	public JobStoppedException(String status, EJobState newState, EReasonNotRunning reason) {
		this.logInfo = status;
		this.newState = newState;
		this.reason = reason;
	}
	
	public JobStoppedException(EJobState newState, EReasonNotRunning reason) {
		this(newState, reason, null);
	}
	
	public JobStoppedException(EJobState newState, EReasonNotRunning reason, Throwable e) {
		super(e);
		// Here the log line joins the state and the reason, separated by a comma.
		logInfo = newState + ", " + reason;
		this.newState = newState;
		this.reason = reason;
	}
	
	public JobStoppedException(String status, EJobState newState, Throwable e) {
		super(status, e);
		logInfo = newState + ", " + status;
		this.newState = newState;
	}
	
	public EReasonNotRunning getReason() {
		return reason;
	}

	public EJobState getNewState() {
		return newState;
	}
	
	@Override
	public void printStackTrace(PrintStream stream) {
		// Locking the stream keeps the log line whole when other threads write to the same stream.
		synchronized (stream) {
		    stream.println("Log info: " + logInfo);
		}
		super.printStackTrace(stream);
	}
}
