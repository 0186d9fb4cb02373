package com.lanladex.domain.content.remote.lists;

import callbacks.ListCallback;
import com.lanladex.common.rmi.exception.RemoteException;
import fragments.FragmentList;
import listeners.FragmentArrayEventListener;
import protocol.ErrorHandler;

import java.io.IOException;

/**
 * Hands the list server's answer to a fragment report on to the list callback: a list back means
 * the report was taken.
 */
class ReportReply implements FragmentArrayEventListener, ErrorHandler {
	private final ListCallback callback;

	ReportReply(ListCallback callback) {
		this.callback = callback;
	}

	public void onFragmentArrayEvent(FragmentList fragmentArray) {
		callback.onResult(fragmentArray != null);
	}

	public void onRemoteException(RemoteException e) {
		callback.onRemoteException(e);
	}

	public void onIOException(IOException e) {
		callback.onIOException(e);
	}
}
