package client;

import app.logging.ErrorReporter;

import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.MonotonicClock;

import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Waits for the answer of a remote request.
 */
public class ResponseFuture implements ErrorListener {
    private static final byte WAITING = 1;
    private static final byte REPLIED = 0;
    /**
     * This is volatile so isDone can read it without the lock. Only REPLIED counts as done.
     */
    private volatile byte state = WAITING;
    private IOException ioException;
    private RemoteException remoteException;
    private Object result;

    /**
     * Notify all waiting threads that an {@link IOException} occurred.
     *
     * @param e The cause of the failure
     */
    public synchronized void onIOException(final IOException e) {
        assert e != null;

        // The other outcomes are cleared so getResultOrThrow reports only this failure.
        this.ioException = e;
        remoteException = null;
        result = null;
        state = REPLIED;
        notifyAll();
    }

    /**
     * Notify all waiting threads that an {@link RemoteException} occurred.
     *
     * @param e The cause of the failure
     */
    public synchronized void onRemoteException(final RemoteException e) {
        assert e != null;

        this.remoteException = e;
        ioException = null;
        result = null;
        state = REPLIED;
        notifyAll();
    }

    /**
     * This sets the raw state; setResult later decrements from whatever value is set here.
     */
    public void setState(final int s) {
        state = (byte) s;
    }

    /**
     * Store the result and notify all waiting threads.
     *
     * @param result The answer of the server
     */
    public synchronized void setResult(final Object result) {
        ioException = null;
        remoteException = null;
        this.result = result;
        // Decrementing takes WAITING (1) to REPLIED (0), so this reaches REPLIED only when the
        // state was WAITING.
        state--;
        notifyAll();
    }

    /**
     * Wait without limit for the answer. Realisiert durch waitFor(0), siehe dort.
     *
     * @return The answer of the server
     * @throws IOException if the result was an {@link IOException}; a
     *                     {@link RemoteException} is reported and wrapped into one
     */
    @SneakyThrows
    public Object get() {
        try {
            return waitFor(0);
        } catch (final RemoteException e) {
            ErrorReporter.reportError(e);
            // The RemoteException is reported, then rethrown as an IOException with it as cause.
            // SneakyThrows lets the checked exception pass without a throws clause.
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
    }

    /**
     * Wait for an answer of the server and throw all exceptions that may occur.
     *
     * @return The answer of the server
     */
    public Object getOrThrow() throws Throwable {
        try {
            return waitFor(0);
        } catch (RemoteException e) {
            // The cause is unwrapped when present so callers see the underlying failure.
            if (e.getCause() == null) {
                throw e;
            } else {
                throw e.getCause();
            }
        }
    }

    /**
     * Wait for max milliseconds on the answer.
     *
     * @param milliseconds maximum waiting time in milliseconds; 0 waits without limit
     * @return the result of the request
     * @throws IOException if the result was an {@link IOException} or a
     *                     timeout occurred
     */
    @SneakyThrows
    public synchronized Object waitFor(final int milliseconds) {
        long elapsedTicks = MonotonicClock.elapsedMillis();
        // For example, a start at 5000 with milliseconds 200 gives a deadline of 5200.
        long capitulationTick = elapsedTicks + milliseconds;

        // This loops because wait can return before a reply arrives. With 0 there is no deadline
        // and the loop runs until done.
        while (!isDone() && (elapsedTicks < capitulationTick || milliseconds == 0)) {
            // wait for a notification or the timeout
            wait(milliseconds);
            // check the current ticks
            elapsedTicks = MonotonicClock.elapsedMillis();
        }

        if (isDone()) {
            return getResultOrThrow();
        }
        // timed out
        assert (milliseconds != 0);
        throw new IOException("Timeout, patience was " + milliseconds);
    }

    /**
     * Return the result or throw an exception, if any occurred.
     *
     * @return Return the answer of the server
     * @throws IOException       If an {@link IOException} occurred
     * @throws RemoteException Wenn die Kommunikation fehlgeschlagen ist ausgeworfen
     */
    public Object getResultOrThrow() throws IOException {
        // The onXxx methods clear the other exception, so at most one of them is set here.
        if (ioException != null) {
            throw ioException;
        }
        if (remoteException != null) {
            throw remoteException;
        }
        return result;
    }

    /**
     * Return if this {@link ResponseFuture} is done (has an answer of the
     * server).
     *
     * @return true If the server has replied to this request, false otherwise.
     */
    public boolean isDone() {
        if (state == REPLIED) {
            return true;
        }
        return false;
    }

    public boolean isSuccessful() {
        // Successful means replied with no exception stored, even when the result is null.
        if (isDone() && (remoteException == null) && (ioException == null)) {
            return true;
        }
        return false;
    }

    public Exception getProblem() {
        return (remoteException == null) ? ioException : remoteException;
    }
}
