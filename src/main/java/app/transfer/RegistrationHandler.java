/*
 * Listener for a signed registration request sent for a FileDownloadManager's chunk. Success
 * applies the returned key list to the session, then runs a LocalFileTask for the key. An I/O
 * failure schedules a DelayedRegistration 30000 ms later with this handler as listener, so
 * failures keep rescheduling. Quota errors are reported on their own and other remote errors are
 * logged and reported.
 */
package app.transfer;

import app.logging.ErrorReporter;
import app.scheduling.Scheduler;
import app.upload.KeyOffsetList;
import services.ServiceLocator;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.content.remote.contentserver.FileUpdateListener;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import transactions.LocalFileTask;

import java.io.IOException;

class RegistrationHandler implements FileUpdateListener {
	final FileDownloadManager owner;
	private final KeyKey key;
	private final long position;
	private final AbstractSignedMessage signatureAsLink;

	RegistrationHandler(FileDownloadManager owner, KeyKey key, long position, AbstractSignedMessage signatureAsLink) {
		this.owner = owner;
		this.key = key;
		this.position = position;
		this.signatureAsLink = signatureAsLink;
	}

	/**
	 * If applyChanges throws NotLoggedInException, the LocalFileTask is skipped and only the log
	 * entry remains.
	 */
	public void onFileUpdated(KeyOffsetList newKey, boolean createNewVersion) {
		try {
			ServiceLocator.getSession().applyChanges(newKey);
			new LocalFileTask(key, owner.getContent(), createNewVersion, true).execute();
		} catch(NotLoggedInException e) {
			ServiceLocator.getEventLog().logError("Applying file update failed: not logged in", e);
		}
	}

	/**
	 * The same key, position and signature are sent again, so the retry repeats the original
	 * request.
	 */
	public void onIOException(IOException e) {
		// retry later
		Scheduler.schedulePatient(30000, new DelayedRegistration(this, this, key, position, signatureAsLink));
	}

	public void onRemoteException(RemoteException e) {
		// Only a RemoteException caused by QuotaExceededException takes the quota path; every
		// other cause is treated as a general failure.
		if(e.getCause() instanceof QuotaExceededException) {
			ServiceLocator.getEventLog().reportQuotaExceeded(key, (QuotaExceededException)e.getCause());
		} else {
			ServiceLocator.getEventLog().logError("Registering content failed", e);
			ErrorReporter.reportError(e);
		}
	}
}
