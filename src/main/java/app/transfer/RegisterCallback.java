/*
 * Receives the result of registering uploaded chunks for a file key. A successful upload applies
 * the returned offsets to the session, checks whether the fragment list is complete and records a
 * LocalFileTask. An IOException retries registration after 30 seconds through UploadNotifyTask,
 * and remote failures are reported, with quota errors tied to the key.
 */
package app.transfer;

import callbacks.UploadCallback;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import fragments.FragmentList;
import app.job.ElementKeyPair;
import app.logging.ErrorReporter;
import app.scheduling.Scheduler;
import services.ServiceLocator;
import transactions.LocalFileTask;
import app.upload.KeyOffsetList;

import java.io.IOException;

class RegisterCallback implements UploadCallback {
  
  private final KeyKey key;
  private final ElementKeyPair[] chunks;
  private final long timeout;
  private final AbstractSignedMessage signature;
  final FileContent owner;
  
  RegisterCallback(FileContent outer, KeyKey fileKey, ElementKeyPair[] pairs, long delay, AbstractSignedMessage message) {
    owner = outer;
    key = fileKey;
    chunks = pairs;
    timeout = delay;
    signature = message;
  }
  
  public void onUploaded(KeyOffsetList offsets, FragmentList fragments) {
    try {
      // A NotLoggedInException at any step skips the rest without recording anything.
      ServiceLocator.getSession().applyChanges(offsets);
      boolean complete = owner.newCheckHandler(fragments).isComplete();
      new LocalFileTask(key, owner.getContent(), complete, true).execute();
    } catch (NotLoggedInException e) {
      // nothing to record without a session
    }
  }
  
  public void onIOException(IOException e) {
    // This object is passed as both owner and listener, so the retried registration reports back
    // to this same callback with the same chunks, timeout and signature.
    Scheduler.schedulePatient(30000L, new UploadNotifyTask(this, this, chunks, timeout, signature));
  }
  
  public void onRemoteException(RemoteException e) {
    if ((e.getCause() instanceof QuotaExceededException)) {
      ServiceLocator.getEventLog().reportQuotaExceeded(key, ((QuotaExceededException) e.getCause()));
    }
    else {
      ServiceLocator.getEventLog().logError("Registering content failed", e);
      ErrorReporter.reportError(e);
    }
  }
}
