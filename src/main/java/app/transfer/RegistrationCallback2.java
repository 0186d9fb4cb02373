/*
 * Forwards an online check to the visitor together with the owner's chunk. I/O failures are
 * dropped without a call, and remote failures are reported.
 */
package app.transfer;

import app.logging.ErrorReporter;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.content.remote.contentserver.OnlineStateListener;

import java.io.IOException;

class RegistrationCallback2 implements OnlineStateListener {
	final FileDownloadManager owner;
	private final ContentVisitor visitor;

	RegistrationCallback2(FileDownloadManager owner, ContentVisitor visitor) {
		this.owner = owner;
		this.visitor = visitor;
	}

	public void setOnline(boolean online) {
		visitor.visitContent(owner.getContent(), online);
	}

	public void onIOException(IOException e) {
	}

	public void onRemoteException(RemoteException e) {
		ErrorReporter.reportError(e);
	}
}
