/*
 * Callback pair that reports a request's remote failure or I/O failure.
 */
package client;

import com.lanladex.common.rmi.exception.RemoteException;

import java.io.IOException;

public interface ErrorListener {
    void onRemoteException(RemoteException remoteException);

    void onIOException(IOException ioException);
}
