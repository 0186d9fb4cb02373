/*
 * Completes the monitoring report future with a null result when the report arrives, and passes
 * remote exceptions both to the base handling and to ErrorReporter.
 */
package bus;

import app.logging.ErrorReporter;

import app.monitor.ReportListener;

import client.PostResponseFuture;

import com.lanladex.common.rmi.exception.RemoteException;

class SampleCallback extends PostResponseFuture implements ReportListener {

	public void onReport() {
		setResult(null);
	}

	@Override
	public void handleRemoteException(RemoteException e) {
		super.handleRemoteException(e);
		ErrorReporter.reportError(e);
	}	
}
