/*
 * Receives the outcome of a fragment list request for a set of file keys. On success each key gets
 * a LocalFileTask, and for either result a DownloadTask is queued. An IOException retries the
 * whole request after 30 seconds through FragmentListTask. Remote failures other than a missing
 * list or a bad signature are rethrown unchecked.
 */
package app.transfer;

import callbacks.ListCallback;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.InvalidSignatureException;
import com.lanladex.domain.content.remote.lists.FragmentListNotFoundException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import fragments.FragmentListener;
import app.scheduling.Scheduler;
import transactions.LocalFileTask;

import java.io.IOException;

class FragmentListCallback implements ListCallback {
  
  private final boolean notifyOnSuccess;
  private final FragmentListener listener;
  private final KeyKey[] keys;
  final FileContent owner;
  
  FragmentListCallback(FileContent outer, KeyKey[] fileKeys, FragmentListener fragmentListener, boolean notify) {
    owner = outer;
    keys = fileKeys;
    listener = fragmentListener;
    notifyOnSuccess = notify;
  }
  
  public void onResult(boolean success) {
    try {
      if (success) {
        // A NotLoggedInException from any task skips the remaining keys and the DownloadTask as
        // well.
        for (int k = 0; k < keys.length; k++) {
          KeyKey fileKey = keys[k];
          new LocalFileTask(fileKey, owner.getContent(), true, false).execute();
        }
      }
      Scheduler.runPatient(new DownloadTask(this, notifyOnSuccess, keys));
    } catch (NotLoggedInException e) {
      // nothing to record without a session
    }
  }
  
  public void onRemoteException(RemoteException e) {
    if ((e.getCause() instanceof FragmentListNotFoundException) || (e.getCause() instanceof InvalidSignatureException)) {
      // expected failures are ignored
    }
    else {
      throw new ApplicationRuntimeException(e);
    }
  }
  
  public void onIOException(IOException e) {
    // Delay of 30000 ms; the retry passes the same keys, listener and flag, so it repeats the
    // original request unchanged.
    Scheduler.schedulePatient(30000L, new FragmentListTask(this, keys, listener, notifyOnSuccess));
  }
}
