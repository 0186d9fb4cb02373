/*
 * Adds one resource as a file element in a folder inside a transaction, and uses a
 * LocalFileTargetFinder to decide whether to skip, rename, replace or fail when the name is
 * already taken. The constructor checks the size, builds the share request and the target finder,
 * and adds the size to the shared upload counter. perform then creates or reuses the file element,
 * attaches the analysed contents and queues the upload. The counter is reduced again either in
 * setFailure or in onCommit, and onCommit also posts links for the new revision. getBodySize and
 * getSizeHint write and read the state that perform produces as ID-tagged, length-prefixed fields,
 * so a transaction rebuilt through the no-argument constructor carries that state.
 */
package app.transactions;

import app.element.AccessRecord;
import app.element.Element;
import app.element.FileElement;
import app.element.FolderElement2;
import app.element.FolderEntry;
import app.element2.ThumbnailElement;
import app.messages2.BaseMessage;
import app.posting.ElementTasks;
import app.transaction3.TransactionElements;
import app.cache3.CacheContents;
import bus.Sampler;
import chunk.Chunk;
import preferences.Settings;
import files.ElementIndex;
import files.ShareRequest;
import app.messages.SizedTransferMessage;
import resource.FileResource;
import resource.Resource;
import services.ServiceLocator;
import application.ClientApplication;
import transaction.FileInsertTransaction;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.FileTypes;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.ProgressAdapter;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;
import com.lanladex.domain.meta.transactions.targetfinder.LocalFileTargetFinder;
import com.lanladex.domain.meta.transactions.targetfinder.TargetReference;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Adds one file to a folder. It will be replaced/renamed
 * according to the decision callback.
 */
public class AddFileTransaction extends AbstractTransaction {

	/**
	 * Cancellation source checked at the start of perform; it is also passed to the target finder
	 * and the file analysis, and it is told about a replaced file.
	 */
	private DefaultTransactionHandler cancelToken;
	/**
	 * Resource to add.
	 */
	private Resource source;

	/**
	 * Key of the added file, or of the existing file on SKIP; set by perform, written as
	 * ELEMENT_ID and returned by getElementKey.
	 */
	private ElementKey key;
	
	/**
	 * Set from the file type in the constructor; it selects which replaced keys getExtraKeys
	 * returns and whether perform strips access types and adds thumbnails.
	 */
	private boolean useEncryption;

	private ElementKey parentKey;
	private ElementIndex publicLock;
	private ShareRequest shareRequest;
	/**
	 * Bytes added to the upload counter; an unknown size of -1 is stored as 0, so the later
	 * subtract removes exactly what was added.
	 */
	private long fileSize;
	
	private LocalFileTargetFinder targetFinder;
	/**
	 * One TargetReference per chunk released from a replaced file; null unless perform took the
	 * REPLACE path for an existing file element.
	 */
	private ArrayList replacedTargets;
	/**
	 * Revision entry returned by FileElement.attach; onCommit posts links for it only when it is
	 * set.
	 */
	private FolderEntry addedRevision;
	

	/**
	 * Leaves all state empty; getSizeHint fills the serialized fields, while source, targetFinder
	 * and cancelToken stay null.
	 */
	public AddFileTransaction() {
	}

	private ProgressListener feedback;

	public AddFileTransaction(FolderElement2 folder, Resource source,
			DefaultTransactionHandler ch) 
		throws FeedbackException, QuotaExceededException, 
				TransactionExecutionException {
		// Uses a ProgressAdapter as the default progress listener.
		this(folder,source,ch,new ProgressAdapter());
	}
	
	public AddFileTransaction(FolderElement2 folder, File source,
			DefaultTransactionHandler ch,ProgressListener status) 
		throws FeedbackException, 
		QuotaExceededException, TransactionExecutionException {
		// Wraps the local file by its absolute path, so a relative path is resolved against the
		// current directory at construction time.
		this(folder, new FileResource(source.getAbsolutePath()),ch,status);
	}
		
	/**
	 * Creates the transaction for adding the given resource to the folder.
	 */
	public AddFileTransaction(FolderElement2 folderdef, Resource s,
			DefaultTransactionHandler ch, ProgressListener f) 
	throws FeedbackException, 
			QuotaExceededException, TransactionExecutionException {
		super(folderdef);
		
		try {
			// lets the IOException catch below compile; it is thrown without being declared
			if (false) {
			    throw (IOException) null;
			}
			// Rejects oversized resources before any field of this class is set or the upload
			// counter is touched, so no later subtract is needed.
			if (s.getSize() > 8589934592L) {
				throw new FeedbackException(
					Messages.format("AddFileTransaction.ExceededMaxFileSize",
							s.getName(),
							8),false);
			}
			shareRequest = new ShareRequest(ClientApplication.getLoggedInUser(),
					Settings.getInstance().getUserKey(),true);
			this.source = s;
			this.cancelToken = ch;
			this.feedback = f;			
			parentKey = folderdef.getKey();
			targetFinder =
				new LocalFileTargetFinder(
						s,ch,parentKey,false,
						ElementTypeGroups.typeGroupD); 
			
			useEncryption =	FileInsertTransaction.isZero(FileTypes.typeOf(s.getName()));
			
			this.fileSize = s.getSize() == -1 ? 0 : s.getSize();
			// Counted at construction, before perform runs; setFailure and onCommit are the two
			// places that take it back.
			ServiceLocator.getTransferService().getUploadCounter().add(fileSize);
		} catch (IOException e) {			
			throw new TransactionExecutionException(e);
		}
	}

	protected void addTargetFinders(ArrayList finders) {
		super.addTargetFinders(finders);
		finders.add(targetFinder);
	}
	
	
	@Override
	public ElementKey[] getExtraKeys() {
		// Without the flag only non-folder replaced keys are reported; with it, every replaced key
		// is reported.
		return useEncryption ?
				targetFinder.getReplacedKeys() 
				: targetFinder.getReplacedNonFolderKeys();
	}
	
	@Override
	protected void perform(TransactionElements elements)
			throws
					NotLoggedInException, TransactionExecutionException
		{
		// Checked before any element is touched, so a cancelled add ends through the silent-abort
		// path without changes.
		if (cancelToken.isCancelled()) {
			throw new TransactionSilentAbortException();
		}
		try {
			// The first own element is treated as the target folder.
			FolderElement2 folder = (FolderElement2) elements.getOwnElements()[0];
			targetFinder.reportMissing(folder.getAccessList());
		
			// Current child list; used both for unique renaming and as the sorted list that a new
			// entry is inserted into.
			ArrayList targets = folder.listChildInfo();		
			FileName name = targetFinder.getFileName();
			
			ElementKey replaced = targetFinder.getDecisionKey();								
			FileElement file = null;
			EDecision decision = targetFinder.getDecision();
			if (decision == EDecision.SKIP) {
				// Records the existing file's key so that getElementKey reports it even though the
				// add is aborted.
				key = replaced;
				// file will not be added.
				throw new TransactionSilentAbortException();			
			} else if (decision == EDecision.RENAME) {
				name = name.makeUnique(targets);
			} else if (decision == EDecision.REPLACE) {
				// An existing file element is reused: its chunks are unshared and remembered as
				// pending targets, and file stays set, so no new element is created below.
				if (replaced.getElementType() == 18) {
					replacedTargets = new ArrayList();
					KeyKey id = new KeyKey(getKey2(),replaced);
					file = (FileElement)elements.findElement(id);
					cancelToken.onFolderVisited(file);
					for (Chunk c : file.unshare(shareRequest,useEncryption)) {
						replacedTargets.add(new TargetReference(c,id));
					}
				} else {
					// Any other replaced entry is only unlinked from the folder; file stays null,
					// so a fresh element is created below.
					assert replaced.getElementType() == 19 : replaced;	
					folder.getLinks().removeByKey(replaced);
				}
			} else if (decision == EDecision.FAIL) {
				throw new TransactionExecutionException("Name conflict " +
						"with " + name);
			} else  {
				// Any other decision means the name is free and the finder reports no replaced
				// key.
				assert replaced == null : name ;
				// file not in folder yet.
			}
			
			// Null here for a new name, a rename or a replaced link; non-null only when an
			// existing file element is reused.
			if (file == null) {
				file = new FileElement(folder,elements,name,
						source.isHidden(),ClockSync.getTimeMillis());
				// Inserted in sorted order into the same child list that the rename checked.
				folder.insertSorted(new KeyedRef(file.getName(),file.getKey()),targets);			
				elements.addElement(file);			
			}
			key = file.getKey();
	
			// Content analysis runs inside perform; a TaskAbortedException from it leads to a
			// silent abort in the catch below.
			FileInsertTransaction analysis =
				ServiceLocator.getMetaService().getTransactionHelper().analyzeFile(cancelToken,feedback,source
						,file.getSubscriber().isUserType());
					
			
			if (useEncryption) {
				// Removes every type listed in typeGroupH from the file's access list before
				// thumbnail keys are added.
				for (byte b : (ElementTypeGroups.typeGroupH)) {
					file.getAccessList().removeType(b);
				}
				
				byte[][] thumbKeys = analysis.getThumbnailChunks();
				byte[] thumb = analysis.getThumbnail();
								
				// thumbKeys is indexed alongside thumb, so it needs at least thumb.length entries;
				// one ThumbnailElement is created and keyed per entry. With an empty thumb array
				// no thumbnail is added, but addBulkKeyTransaction still runs.
				for (int i = 0; i < thumb.length; i++) {
					ThumbnailElement thumbnail = 
						new ThumbnailElement(file,
								thumbKeys[i],thumb[i]);
					file.getAccessList().addKey(thumbnail.getKey());
					elements.addElement(thumbnail);
				}
				file.addBulkKeyTransaction(thumbKeys,thumb);
			}			
			// This local shadows the key field, which keeps the file key set above.
			AccessRecord key = analysis.getResult();
			// The returned entry is kept for onCommit and for serialization as ADDED_RECORDS.
			addedRevision = file.attach(shareRequest,getOwner2(),getTargetKey(),key,
					analysis.getPreviewResult(),analysis.getFingerprint());
			
			// Only public files get an ElementIndex, which getCacheHook then returns; for other
			// files getCacheHook returns null.
			if (file.isPublic()) {
				publicLock = new ElementIndex(true);
				publicLock.handle(file,true);
			}
			
			// upload the contents only when they are valid
			if (file.isContentsValid()) {
				uploadContents(file, elements);
			}
		} catch (TaskAbortedException e) {
			throw new TransactionSilentAbortException(e);
		} catch (IOException e) {			
			throw new TransactionExecutionException(e);
		}
	}
	
	/**
	 * Queues the upload of the file's chunks with the content uploader.
	 */
	private void uploadContents(FileElement file, TransactionElements elements) throws NotLoggedInException {
		ServiceLocator.getMetaService().getTransactionHelper().queueUpload(file);
	}

	/**
	 * Exposes the share request made in the constructor or read back from SHIFTED_EVENT.
	 */
	protected ShareRequest getEventHook() {
		return shareRequest;
	}

	@Override
	public String getName() {
		// source is not among the written fields, so a rebuilt transaction takes the generic name.
		return
		source == null ? Messages.getString("AddFileTransaction.6")
				: Messages.format("AddFileTransaction.addingof",
				source.getName());
	}

	
	protected BaseMessage getCacheHook() {
		return publicLock;
	}

	public ElementKey getElementKey() {
		return key;
	}
	
	@Override
	protected void setFailure(TransactionExecutionException failure) {		
		// Returns the bytes counted in the constructor before the superclass records the failure.
		ServiceLocator.getTransferService().getUploadCounter().subtract(fileSize);
		super.setFailure(failure);
	}

	@Override
	public ArrayList getPending() {
		// Null unless an existing file element was replaced.
		return replacedTargets;
	}
	
	/**
	 * Calls the superclass commit before releasing the upload counter and posting links for the
	 * new revision. Sampling runs only when the root node has relations, and it counts as shared
	 * when there is at least one.
	 */
	@Override
	public void onCommit(CacheContents contents,IdentityRelationMessage msg) {
		super.onCommit(contents,msg);	
		try {
			// Releases the count taken in the constructor; the other release is in setFailure.
			ServiceLocator.getTransferService().getUploadCounter().subtract(fileSize);
			
			// Pairs the file key with getKey2(), the same form that perform used to look up a
			// replaced file.
			KeyKey fileKey = new KeyKey(getKey2(),key);
			if (addedRevision != null) {
				ElementTasks.postLinks(getKey2(), addedRevision);
			}
			
			try {
				// lets the InterruptedException catch below compile; it is thrown without being declared
				if (false) {
				    throw (InterruptedException) null;
				}
				// Only a transaction without a share request asks for analysis by key; one built
				// by the constructor always has a share request.
				if (shareRequest == null) {
					ServiceLocator.getMetaService().getTransactionHelper().analyzeByKey(fileKey);
				}
			} catch (InterruptedException e) {
				// ignore
				Thread.currentThread().interrupt();
			} catch (IOException e) {
				// ignored
			}
			
			if (msg.getRootNode() != null &&
					msg.getRootNode().getRelations() != null) {
				// An ElementException here or in any earlier step of this block skips the rest of
				// the commit work, including sampling.
				FileElement file = (FileElement) ServiceLocator.getMetaService().getApprovedDatabase().getElement(fileKey);
				boolean shared = msg.getRootNode().getRelations().length > 0;
				Sampler.sample(new SizedTransferMessage(file.getSubscriber().toLong(),
						file.getKey().toLong(), file.getType2(), file.getSize(), shared));
			}
		} catch (ElementException e1) {
			// ignored
		}
	}
	
	@Override
	public short getType() {
		return 116;
	}
	
	/**
	 * WRITTEN_BYTES is always written, so the count is at least 1. Example: new non-public file
	 * with key, revision and shareRequest set gives 4 fields.
	 */
	@Override
	public int getBodySize(ByteBuffer data) {
		int base = super.getBodySize(data);
		byte fields = 0;
		// Reserves one byte at fieldCountOffset after the superclass body; the final count is
		// passed to writeBlocks with that offset.
		int fieldCountOffset = reserveByte(data);
		if (publicLock != null) {
			fields++;
			// Each field is a length slot tagged with its ID, then its payload, then patchLength
			// at the slot's offset.
			int offset = reserveLengthField(data,SHARED_LOCK);
			publicLock.toBytes(data);
			patchLength(data,offset);
		}
		if (replacedTargets != null) {
			fields++;
			int offset = reserveLengthField(data,TARGET_REFS);
			// Count-prefixed list; size counts down so that the assert confirms every element was
			// written.
			int size = replacedTargets.size();
			BufferCodec.putVarInt(size,data);
			for (Object o : replacedTargets) {
				TargetReference e = (TargetReference)o;
				e.toBytes(data);
				size--;
			}
			assert size == 0;
			patchLength(data,offset);
		}
		if (key != null) {
			fields++;
			int offset = reserveLengthField(data,ELEMENT_ID);
			key.toBytes(data);
			patchLength(data,offset);
		}
		if (addedRevision != null) {
			fields++;
			int offset = reserveLengthField(data,ADDED_RECORDS);
			addedRevision.toBytes(data);
			patchLength(data,offset);
		}
		if (shareRequest != null) {
			fields++;			
			int offset = reserveLengthField(data,SHIFTED_EVENT);
			shareRequest.toBytes(data);
			patchLength(data,offset);
		}
		fields++;
		int offset = reserveLengthField(data,WRITTEN_BYTES);
		BufferCodec.putLong(fileSize, data);
		patchLength(data,offset);
		
		writeBlocks(data,fields,fieldCountOffset,base);
		return base + 1;
	}
	
	
	@Override
	public int getSizeHint(ByteBuffer data) {
		int base = super.getSizeHint(data);
		
		// Fields can come in any order: each has a length and an int ID, and its start position is
		// noted; known IDs restore state and unknown ones are kept through addBlock.
		byte fields = data.get();
		for (int f = 0; f < fields; f++) {
			int size = BufferCodec.readSerialized(data);
			int fieldID = data.getInt();
			int position = data.position();
			
			switch (fieldID) {
			case WRITTEN_BYTES:
				fileSize = BufferCodec.readLong(data);
				break;
			case SHARED_LOCK:
				publicLock = (ElementIndex) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(data);
				break;
			case ELEMENT_ID:
				key = ElementKey.createFromData(data);
				break;		
			case ADDED_RECORDS:				
				addedRevision = FolderEntry.readEntry(data);
				break;
			case TARGET_REFS:
				int size2 = BufferCodec.readCompactInt(data);				
				replacedTargets = new ArrayList();
				for (int i = 0; i < size2; i++) {
					TargetReference e = TargetReference.readFrom(data);
					replacedTargets.add(e);
				}
				break;		
			case SHIFTED_EVENT:
				shareRequest = (ShareRequest)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(data);			
				break;
			default:
				addBlock(data, size, fieldID, base);
				break;
			}
			// Called for every field, known or not, with the field's start position and length.
			readBlock(data,position,size,fieldID);
		}
		return base + 1;
	}
	
	/**
	 * Field IDs act only as tags in the serialized body; the reader matches on them, so changing
	 * one sends data written earlier to the default branch.
	 */
	private static final int WRITTEN_BYTES = -1111815351;
	private static final int ADDED_RECORDS = 2008008404;
	private static final int SHIFTED_EVENT = 3496543;
	private static final int ELEMENT_ID = 106079;
	private static final int TARGET_REFS = 3079624;
	private static final int SHARED_LOCK = -1420601579;
}
