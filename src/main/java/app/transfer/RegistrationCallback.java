/*
 * Forwards a stored-key reply to a ContentVisitor with the owner's content and the reply's flag;
 * an IOException is dropped and a RemoteException goes to ErrorReporter.
 */
package app.transfer;

import callbacks.ContentCallback;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.rmi.exception.RemoteException;
import app.logging.ErrorReporter;

import java.io.IOException;

class RegistrationCallback implements ContentCallback {
  
  private final ContentVisitor visitor;
  final FileContent owner;
  
  RegistrationCallback(FileContent outer, ContentVisitor visitor) {
    owner = outer;
    this.visitor = visitor;
  }
  
  public void onKeyStored(HashKey hashKey, boolean flag) {
    visitor.visitContent(owner.getContent(), flag);
  }
  
  public void onIOException(IOException e) {
  }
  
  public void onRemoteException(RemoteException e) {
    ErrorReporter.reportError(e);
  }
}
