/*
 * Carries a Throwable, and dispatch casts the service to ErrorListener and reports the throwable
 * wrapped in a RemoteException. SyncMessageDecoder creates one when parsing throws
 * ApplicationRuntimeException.
 */
package app.sync.message;

import com.lanladex.common.rmi.exception.RemoteException;

import client.ErrorListener;

import message.ProtocolMessage;

public class ExceptionMessage extends ProtocolMessage {

   private Throwable cause;
   @Override
   public void dispatch(Object service) {
      ((ErrorListener)service).onRemoteException(new RemoteException(cause));
   }

   public ExceptionMessage(Throwable cause) {
      this.cause = cause;
   }


}
