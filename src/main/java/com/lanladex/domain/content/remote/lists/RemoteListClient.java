/*
 * Wraps the remote list and upload-authority services behind blocking and callback-style calls.
 * Each blocking method creates a fresh callback, sends it through the plain FetchStrategy, and
 * waits on that callback's future. register, reportFragments and checkOnline instead hand a reply
 * wrapper to a service and return at once. requestCertificate first tries the secure upload
 * authority and falls back to the plain service if that call raises a RemoteException.
 */
package com.lanladex.domain.content.remote.lists;

import app.job.ElementKeyPair;
import app.logging.ErrorReporter;
import app.net.address.Address;

import transaction3.ActionListHolder;
import protocol.FetchStrategy;

import callbacks.ContentCallback;
import callbacks.ListCallback;
import callbacks.UploadCallback;
import fragment.FragmentSnapshot;
import fragments.FragmentList;
import lists.ListUpdate;

import services.ServiceLocator;

import chunk.SignedChunk;

import client.uploadauthority.UploadAuthorityServer;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.data.misc.certificates.CannotGrantUploadPermissionException;
import com.lanladex.data.misc.certificates.PermissionCertificate;

import java.io.IOException;
import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Client to access a remote list.
 */
public class RemoteListClient {
	
	/**
	 * Created on first use by getPlainService and reused afterward; secureService is likewise
	 * created on first use inside requestCertificate.
	 */
	private FetchStrategy plainService;
	private UploadAuthorityServer secureService;
	
	
	/**
	 * Synchronized so that concurrent first callers all get the same instance.
	 */
	public synchronized FetchStrategy getPlainService() {
		if (plainService == null) {
		    plainService = new FetchStrategy(false);
		}
		return plainService;
	}
	
	public void sendToPlainService(ActionListHolder l, HashKey signerKey) {
		getPlainService().submitActions(l, signerKey);
	}
	
	@SneakyThrows
	public PermissionCertificate requestCertificate(HashKey contextKey, PartialKey[] writeKeys, Address contentServer, boolean contentAlreadyKnown) {
		//send certificate request to service, falling back to the plain service
		PermissionCertificate permissions;
		try {
			CertificateCallback callback = new CertificateCallback(this);
			try {
			    if (secureService == null) {
			    	secureService = new UploadAuthorityServer(true);
			    }
			    secureService.sendRequest(callback, contentServer, contextKey, writeKeys, contentAlreadyKnown);
			    permissions = (PermissionCertificate)callback.waitFor(0);
			} catch (RemoteException e) {
				// A new callback is used for the fallback, so the plain service completes a future
				// that the failed secure request has not touched.
				callback = new CertificateCallback(this);
				getPlainService().sendRequest(callback, contentServer, contextKey, writeKeys, contentAlreadyKnown);
				permissions = (PermissionCertificate)callback.waitFor(0);
			}
		} catch (RemoteException e) {
			// A refusal to grant permission arrives wrapped in a RemoteException and is unwrapped
			// and rethrown; SneakyThrows allows this without a throws clause. Any other remote
			// failure, including one from the fallback, is printed and wrapped in an unchecked
			// ApplicationRuntimeException.
			if (e.getCause() instanceof CannotGrantUploadPermissionException) {
				throw (CannotGrantUploadPermissionException)e.getCause();
			}
			e.printStackTrace();
			throw new ApplicationRuntimeException(e);
		}
		return permissions;
	}
	
	public FragmentList fetchFragments(SignedChunk chunk, KeyKey[] locations, boolean startNextCarousel) throws IOException {
		FragmentList fragments;
		
		try {
			ListResultCallback callback = new ListResultCallback(this);
			
			getPlainService().fetchFragments(callback, locations, startNextCarousel, chunk.getHashKey());
			fragments = (FragmentList)callback.waitFor(0);
			// A null result, as set by onStopped or onAborted, is replaced with a new
			// FragmentList, so this method does not return null.
			if (fragments == null) {
			    fragments = new FragmentList(20);
			}
		} catch (RemoteException e) {
			// The failure is reported, then rethrown as an IOException with the RemoteException as
			// its cause, which matches the declared throws clause.
			ErrorReporter.reportError(e);
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		}
		return fragments;
	}
	
	public FragmentList fetchFragmentsSigned(ElementKeyPair[] locations, SignedChunk chunk, AbstractSignedMessage signature) {
		FragmentList fragments;
		ListResultCallback callback = new ListResultCallback(this);
		
		getPlainService().fetchSignedFragments(callback, locations, chunk, signature);
		fragments = (FragmentList)callback.waitFor(0);

		// Applies the offsets stored by onGranted; if the reply came through any other handler
		// method, grant is still null here.
		ServiceLocator.getSession().applyChanges(callback.grant);

		return fragments;
	}
	
	/**
	 * Registers the references of a chunk with the list server; the callback gets the granted
	 * quota offsets and the chunk's fragment list.
	 */
	public void register(UploadCallback callback, ElementKeyPair[] references, SignedChunk chunk, long changeTime,
			AbstractSignedMessage signature) {
		// Returns without waiting; the reply is handled through a RegistrationReply built around
		// the caller's callback.
		getPlainService().fetchSignedFragments(new RegistrationReply(callback), references, chunk, signature);
	}

	/**
	 * Reports the fragments an upload placed (an UploadSnapshot) to the list server.
	 */
	public void reportFragments(ListCallback callback, HashKey content, FragmentSnapshot placed,
			AbstractSignedMessage signature) {
		// The snapshot is cast to ListUpdate, so a FragmentSnapshot of any other type throws
		// ClassCastException here.
		getPlainService().reportFragments(new ReportReply(callback), content, (ListUpdate) placed, signature);
	}

	/**
	 * Asks the content server whether it holds the chunk of the given hash.
	 */
	public void checkOnline(ContentCallback callback, HashKey content) {
		// Uses the content server obtained from the service locator, not the plain list service.
		ServiceLocator.getContentService().getContentServer().sendKeyRequest(new OnlineReply(callback, content), content);
	}

	public void requestListRange(ArrayList fragments, long start, long end, AbstractSignedMessage signature) {
		ListResultCallback callback = new ListResultCallback(this);
		
		getPlainService().requestListRange(callback, start, end, signature);
	
		// Blocks until the request completes, then adds the received fragments to the caller's list.
		FragmentList result = (FragmentList) callback.waitFor(0);
		// A null result, as set on stop or abort, leaves the caller's list unchanged.
		if (result != null) {
			fragments.addAll(result.getFragments());
		}
	}
}
