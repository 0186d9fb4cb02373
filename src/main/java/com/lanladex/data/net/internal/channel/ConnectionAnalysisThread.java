package com.lanladex.data.net.internal.channel;

import app.net.settings.NetworkTuningSettings;
import app.scheduling.Scheduler;

import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.data.net.internal.addressing.AddressHandler;

/**
 * Analyzes the local address of the node in a separate daemon thread and schedules
 * regular rechecks of the connection.
 */
public class ConnectionAnalysisThread implements Runnable {

    private ConnectionAddressing addressing;
    private NetworkTuningSettings socket;
    /** If set, the analysis polls the ping servers and retries after failures */
    private boolean forceAnalysis;
    /** True, if the thread is active */
    private boolean running;
    /** True, if analysis requested */
    private boolean analysisPending;
    
    /** True, if the analyzer was started */
    private boolean open;
    /** Port on which to determine the address **/
    private int port;
    
    private Runnable idleTask;

    public ConnectionAnalysisThread(NetworkTuningSettings socket,
                                       ConnectionAddressing addressing) {
        this.addressing = addressing;
        this.running = false;
        this.forceAnalysis = false;
        this.analysisPending = false;
        this.socket = socket;
        this.minLatency = Integer.MAX_VALUE;
        // Publishes LocalhostNode with open false, so the loop stops until start is called again.
        reset();
    }

    public synchronized void start(int port) {
        this.port = port;
        this.open = true;
        requestAnalysis(true);
    }
    
    public synchronized void reset() {
        open = false;
        updateAddress(new LocalhostNode());
    }

    public synchronized void requestAnalysis(boolean doTry) {
        // OR-ed so a later unforced request cannot downgrade a pending forced one. Only a
        // successful update while open clears it.
        this.forceAnalysis |= doTry;
        markPending();
        // At most one analysis thread runs. A request made while it runs is picked up by the loop
        // through analysisPending.
        if (!this.running) {
            this.running = true;
            Thread thread = new Thread(this, "Connection Analysis");
            thread.setDaemon(true);
            thread.start();
        } // else loop is already running, address will be analyzed again
    }

    private void markPending() {
        this.analysisPending = true;
    }

    /**
     * Reads and clears under the same lock, so a request arriving right after this returns is not
     * lost.
     */
    private synchronized boolean consumePending() {
        try {
            return open && analysisPending;
        } finally {
            this.analysisPending = false;
        }
    }

    private synchronized void updateAddress(final AddressHandler newAddress) {
        if (open) {
            this.addressing.setAddress(newAddress);
            // The force flag is cleared only after an address was found while open.
            this.forceAnalysis = false;
        } else {
            this.addressing.setAddress(newAddress);
        }
    }

    /**
     * Runs the analysis thread logic.
     */
    @Override
    public void run() {
        try {
            final ConnectionAnalyzer analyzer = new ConnectionAnalyzer(this.socket, addressing.getPinger());

            // Analyze as long as requests are pending
            while (consumePending()) {
                try {
                    // Analyze and update local address
                    updateAddress(analyzer.findLocalAddress(this.port, this.forceAnalysis));
                    // Keeps the lowest value across all runs and passes it to setRetryLimit.
                    minLatency = Math.min(minLatency, analyzer.getMinLatency());
                    socket.setRetryLimit(minLatency);
                } catch (final NotConnectedToNetworkException e) {
                    // Try again, but only when forced
                    if (this.forceAnalysis) {
                        // Re-marked so the loop retries every 3 s until it succeeds or the
                        // analyzer is reset.
                        markPending();
                        Thread.sleep(3 * 1000);
                    }
                } catch (final TaskAbortedException e) {
                    // ignored
                }
            }
            // Schedule the periodic recheck, the first one after 3 minutes
            if (this.idleTask == null) {
                idleTask = new ChannelTask(this);
                Scheduler.schedulePatient(3 * 60 * 1000, idleTask);
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        } finally {
            synchronized (this) {
                this.running = false;
                if (open && analysisPending) {
                    requestAnalysis(false);
                }
            }
        }
    }

    protected void scheduleRecheck() {
        if(open) {
            this.requestAnalysis(true);
        }
        // After the first recheck at 3 minutes, later ones follow every 30 minutes.
        Scheduler.schedulePatient(30 * 60 * 1000, idleTask);
    }
    
    private int minLatency;
    
}
