/*
 * Runs one batch of fragment production. The factory's worker calls fetchFragments, which has the
 * factory encode the fragments at the given indexes. It then asks the remote list for one
 * permission certificate covering their digests, keeps only the permitted fragments and deletes
 * the rest. Another thread polls getReadyFragments, which throws NoFragmentReadyException until
 * running turns false, then hands over the permitted list or rethrows the stored error. getFailure
 * separately reports whether too many fragments were refused, so the caller stops requesting
 * batches.
 */
package com.lanladex.domain.content.remote.upload.production;

import app.net.address.AbstractAddress;
import bus.MessageBus;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.data.misc.certificates.CannotGrantUploadPermissionException;
import com.lanladex.data.misc.certificates.PermissionCertificate;
import com.lanladex.domain.content.remote.lists.RemoteListClient;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Responsible for producing a batch of fragments and requesting the upload
 * permission for them.
 * 
 * 
 */
public class FragmentBatchTask{

	private int[]						indexes;
	private IOException					error;
	private FragmentFactory				factory;
	private volatile boolean			running;
	private LinkedList					readyFragments;	//FragmentBuffer
	private CannotProduceMoreException	failure;

	private RemoteListClient			remoteList;

	public FragmentBatchTask(FragmentFactory factory, RemoteListClient remoteList,int[] indexes) {
		this.factory = factory;
		this.indexes = indexes;
		this.running = true;

		this.remoteList = remoteList;
	}//FragmentBatchTask()


	public void fetchFragments(MessageBus connection, HashKey key, boolean verify) throws InterruptedException {
		try {
			filterGranted(connection, key, factory.createFragments(indexes), verify);
		} catch (CannotGrantUploadPermissionException e) {
			// The cause is wrapped in an IOException so that getReadyFragments can rethrow it
			// through the single error field.
			error = (IOException) new IOException().initCause(e);
		} catch (IOException e) {
			error = e;
		}finally{
			synchronized(this) {
				running = false;
			}
		}
	}// fetchFragments()

	private void filterGranted(MessageBus connection, HashKey key, FragmentBuffer[] fragments, boolean verify)
			throws CannotGrantUploadPermissionException {

		PartialKey[] digests = new PartialKey[fragments.length];
		for (int i = 0; i < fragments.length; i++) {
			digests[i] = fragments[i].getDigest();
		}

		PermissionCertificate cert = remoteList.requestCertificate(key, digests,
				getLocalAddress(connection), verify);
		assert cert != null;
		
		// This applies only outside verify mode. For example, 20 fragments with 15 receiver
		// addresses gives 5 refusals, which is above 20/5 = 4, so failure is set; the permitted
		// fragments are still kept.
		if (!verify && fragments.length - cert.getReceiverAddresses().length > fragments.length / 5) {
			// stop the client if more than 20% of requests can't be satisfied
			failure = new CannotProduceMoreException();
		}// if failure

		LinkedList permitted = new LinkedList();
		
		for(FragmentBuffer f : fragments){
			if(cert.isPermitted(f.getDigest())){
				f.setCertificate(cert);
				permitted.add(f);
			}else{
				// Deletes the refused fragment's cache file.
				f.dispose();
			}//if not permitted
		}//for all fragments
		
		readyFragments = permitted;

	}// filterGranted()

	private AbstractAddress getLocalAddress(MessageBus connection) {
		try {
			return connection.getLocalAddress();
		} catch (NotConnectedToNetworkException e) {
			// Falls back to a default address when there is no network connection.
			return AbstractAddress.createDefault();
		}
	}// getLocalAddress()
	

	public CannotProduceMoreException getFailure(){
		return failure;
	}//getFailure()

	public synchronized LinkedList getReadyFragments() throws NoFragmentReadyException, IOException, InterruptedException {
		if(running){
			//the fragment creation has not yet started or is still running
			throw new NoFragmentReadyException();
		} else if( readyFragments != null ){
			return readyFragments;	
		}else if (error != null){
			throw error;
		}else {
			throw new InterruptedException();
		}
	}// getReadyFragments()

}// class FragmentBatchTask
