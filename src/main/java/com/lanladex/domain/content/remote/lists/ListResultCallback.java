/*
 * Completes a response future with the fragment list passed to whichever handler method the remote
 * call invokes. Stop and abort complete it with null, so a waiting caller wakes instead of
 * blocking forever. onGranted also keeps the granted offsets in grant, which the client reads
 * after the wait returns.
 */
package com.lanladex.domain.content.remote.lists;

import app.upload.KeyOffsetList;

import protocol.AbortListener;
import protocol.CommandHost;
import protocol.ErrorHandler;
import protocol.HandlerState;
import protocol.StopListener;

import fragments.FragmentList;

import client.ResponseFuture;

/**
 * Callback for asynchronous remote calls
 */
class ListResultCallback extends ResponseFuture implements HandlerState, ErrorHandler, CommandHost, StopListener, AbortListener {

	KeyOffsetList grant;
	final RemoteListClient owner;
	
	ListResultCallback(RemoteListClient owner) {
		this.owner = owner;
	}

	@Override
	public void onList(FragmentList fragments) {
		setResult(fragments);
	}

	public void onGranted(KeyOffsetList grant, FragmentList fragments) {
		this.grant = grant;
		setResult(fragments);
	}

	public void onReceived(FragmentList fragments) {
		setResult(fragments);
	}

	public void onStopped() {
		setResult(null);
	}

	public void onAborted() {
		setResult(null);
	}
}
