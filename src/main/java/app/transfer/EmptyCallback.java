/*
 * CompletionCallback whose completion and both failure methods do nothing, so every outcome is
 * dropped silently.
 */
package app.transfer;

import com.lanladex.common.rmi.exception.RemoteException;
import app.listcheck.CompletionCallback;

import java.io.IOException;

class EmptyCallback implements CompletionCallback {
  
  EmptyCallback() {
  }
  
  public void onRemoteException(RemoteException e) {
  }
  
  public void onIOException(IOException e) {
  }
  
  public void onComplete() {
  }
}
