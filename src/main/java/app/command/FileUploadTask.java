package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.helper.DefaultDecisionPolicy;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.ContainerItem;

import app.transactions.AddFileTransaction;

import java.io.File;

/**
 * Uploads a local file into a folder. Once the upload is done, remoteFile is the new item.
 */
class FileUploadTask extends EventfulTask {

	final UploadCommandSet owner;

	final File localFile;

	final ContainerItem targetFolder;

	volatile BaseItem remoteFile;

	FileUploadTask(UploadCommandSet owner, Session session, ApiMessage request, ContainerItem targetFolder, String localFile) {
		super(session, request);
		this.owner = owner;
		this.targetFolder = targetFolder;
		this.localFile = new File(localFile);
		this.onProgress(this.localFile.length());
	}

	protected void doRun() throws InterruptedException {
		try {
			sendEvent(EVENT_STARTED);
			AddFileTransaction upload = targetFolder.newFileUpload(localFile,
					new DefaultTransactionHandler(new DefaultDecisionPolicy()), this);
			remoteFile = targetFolder.getChild(upload.getElementKey());
			done();
		} catch (FeedbackException e) {
			onError(e);
		} catch (QuotaExceededException e) {
			onError(e);
		} catch (TransactionExecutionException e) {
			onError(e);
		}
	}

	protected byte getMessageType() {
		return 0;
	}
}
