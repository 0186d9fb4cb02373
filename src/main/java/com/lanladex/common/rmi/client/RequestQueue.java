package com.lanladex.common.rmi.client;

import java.io.IOException;

import client.ErrorListener;

/**
 * Manages the jobs dispatched but not yet answered. Each request and response has
 * a sequence number associated, by which a response finds its {@link DispatchJob}.
 * 
 * @see com.lanladex.common.rmi.client.DispatchJob#complete(message.ProtocolMessage, com.lanladex.common.rmi.exception.RemoteException, IOException)
 * @see com.lanladex.common.rmi.client.DispatchJob#dispatchAll(message.ProtocolMessage[])
 */
public interface RequestQueue
{
	void add(ErrorListener target, short sequenceNumber);
	/**
	 * @param sequenceNumber
	 * @param removeAsync
	 * @return The {@link DispatchJob} for the given sequence number.
	 * @throws IOException
	 */
	DispatchJob takeJob(short sequenceNumber, boolean removeAsync) throws IOException;
	/**
	 * Get the job that matches the given sequence number.
	 * @param sequenceNumber
	 * @throws IOException
	 */
	DispatchJob getJob(short sequenceNumber) throws IOException;
	/**
	 * Remove all jobs on this queue. There may be null jobs between other jobs.
	 */
	DispatchJob[] takeAll();
	boolean isEmpty();
	int size();
}
