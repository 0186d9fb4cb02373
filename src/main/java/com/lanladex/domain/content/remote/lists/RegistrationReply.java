package com.lanladex.domain.content.remote.lists;

import app.upload.KeyOffsetList;
import callbacks.UploadCallback;
import com.lanladex.common.rmi.exception.RemoteException;
import fragments.FragmentList;
import protocol.CommandHost;
import protocol.ErrorHandler;

import java.io.IOException;

/**
 * Hands the list server's answer to a registration on to the upload callback.
 */
class RegistrationReply implements CommandHost, ErrorHandler {
	private final UploadCallback callback;

	RegistrationReply(UploadCallback callback) {
		this.callback = callback;
	}

	public void onGranted(KeyOffsetList grant, FragmentList fragments) {
		callback.onUploaded(grant, fragments);
	}

	public void onRemoteException(RemoteException e) {
		callback.onRemoteException(e);
	}

	public void onIOException(IOException e) {
		callback.onIOException(e);
	}
}
