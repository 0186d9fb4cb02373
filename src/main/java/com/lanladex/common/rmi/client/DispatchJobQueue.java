/*
 * Holds pending DispatchJobs, each built from an ErrorListener, a short sequence number and the
 * shared CallTimingReporter. Public access is synchronized on the queue. Lookups scan in insertion
 * order and throw IOException for an unknown sequence number; they may remove the match, or
 * takeJob may instead pop the oldest job.
 */
package com.lanladex.common.rmi.client;

import client.ErrorListener;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
* Pending job queue
*
*/
public class DispatchJobQueue implements RequestQueue {

  /**
   * Used only as a label in toString.
   */
  private final String type;
  private final LinkedList jobs;
  private final CallTimingReporter stats;

  public DispatchJobQueue(String type, CallTimingReporter stats) {
    super();
    this.type=type;
    this.stats=stats;
    jobs=new LinkedList();
  }

  public synchronized void add(ErrorListener target, short seq) {
    jobs.add(createJob(target,seq,stats));
  }

  public synchronized boolean isEmpty() {
    return jobs.isEmpty();
  }

  /**
   * Drains the queue atomically and returns the jobs in insertion order; an empty queue yields an
   * empty array.
   */
  public synchronized DispatchJob [] takeAll() {
    DispatchJob [] tmp=(DispatchJob [])jobs.toArray(new DispatchJob[0]);
    jobs.clear();
    return tmp;
  }

  public synchronized DispatchJob getJob(short seq) throws IOException {
    return find(seq,false);
  }

  public synchronized int size() {
    return jobs.size();
  }

  public synchronized DispatchJob  takeJob(short seq, boolean remove) throws IOException {
    // With remove false, seq is ignored and the oldest job is popped; LinkedList.remove throws
    // NoSuchElementException when the queue is empty.
    return remove ? find(seq,true) : (DispatchJob) jobs.remove();
  }

  private DispatchJob  find(short seq, boolean remove) throws IOException {
    Iterator i=jobs.iterator();
    for (; i.hasNext();) {
      DispatchJob et=(DispatchJob)i.next();
      // When sequence numbers repeat, the earliest added job matches.
      if (seq==et.getSequenceNumber()) {
        if (remove) i.remove();
        return et;
      }
    }
    assert !i.hasNext();
    // This is also reached when the queue is empty.
    throw new IOException("Invalid sequence number "+seq);
  }

  public String toString() {
    return "DispatchJobQueue["+type+", size="+size()+"]";
  }

  private DispatchJob createJob(ErrorListener b, short seq, CallTimingReporter stats) {
    return new DispatchJob(b,seq,stats);
  }
}
