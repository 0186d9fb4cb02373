/*
 * Retry step queued by RegisterCallback. It registers the same chunks, timeout and signature with
 * the list cache again, passing the original callback as listener and the FileContent reached
 * through the owner, cast to SignedChunk.
 */
package app.transfer;

import callbacks.UploadCallback;
import chunk.SignedChunk;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import app.job.ElementKeyPair;
import services.ServiceLocator;

class UploadNotifyTask implements Runnable {
  
  private final UploadCallback listener;
  private final ElementKeyPair[] chunks;
  private final long timeout;
  private final AbstractSignedMessage signature;
  final RegisterCallback owner;
  
  UploadNotifyTask(RegisterCallback outer, UploadCallback callback, ElementKeyPair[] pairs, long delay, AbstractSignedMessage message) {
    owner = outer;
    listener = callback;
    chunks = pairs;
    timeout = delay;
    signature = message;
  }
  
  public void run() {
    ServiceLocator.getContentServices().getListCache().register(listener, chunks, ((SignedChunk) owner.owner.getContent()), timeout, signature);
  }
}
