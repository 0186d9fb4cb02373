/*
 * Transaction that grants a folder access to several target keys and updates links across several
 * parent folders. The constructor builds one SubfolderFinder for the targets and one
 * SharingChangeFinder per key, and all of them share one KeyCollector. These are registered as
 * target finders and perform applies their results; dispatch first refreshes the stamps of the
 * finder's child entries, onCommit queues uploads for those entries, and publishTo updates links
 * for each bound parent. getBodySize and getSizeHint serialize the keys, the references, the
 * collector and the finder, and the per-key finders are rebuilt on read.
 */
package app.transactions;

import app.element.ContainerElement;
import app.element.Element;
import app.element.FileElement;
import app.element.FolderElement2;
import app.element.FolderEntry;
import app.cache3.CacheContents;
import app.messages2.BaseMessage;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.transaction3.TransactionElements;
import files.KeyCollector;
import meta.element.MetaElement;
import services.ServiceLocator;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import com.lanladex.domain.meta.transactions.helper.ContentUploader;
import com.lanladex.domain.meta.transactions.targetfinder.SharingChangeFinder;
import com.lanladex.domain.meta.transactions.targetfinder.SubfolderFinder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Base class for transactions that need to modify multiple
 * parents.
 */
public class MultiTargetTransaction extends AbstractTransaction {
	/**
	 * Finds children and parent bindings for the targets; perform, prefetchStamps, onCommit and
	 * publishTo all read its results.
	 */
	protected SubfolderFinder targetFinder;
	/**
	 * Target keys, also kept here besides the target finder.
	 */
	private ElementKey[] keys;
	/**
	 * One collector shared by every per-key finder; getCacheHook returns it, or the finder's extra
	 * data when it is null.
	 */
	private KeyCollector sharedLock;
	/**
	 * Link records for the targets; perform updates container links only when this is non-null and
	 * non-empty.
	 */
	private OwnedPayloadRecord[] elementRefs;
	/**
	 * One SharingChangeFinder per entry of keys, in the same order.
	 */
	protected ArrayList keyTransactions;
	
	public MultiTargetTransaction(Element folder, ElementKey[] targets, OwnedPayloadRecord[] targetIDs) {
		super(folder);
		this.elementRefs = targetIDs;
		this.keys = targets;			
		this.targetFinder = new SubfolderFinder(folder, targets, targetIDs);
		keyTransactions = new ArrayList();
		// Must exist before the loop below, because createKeyTransaction hands it to each finder.
		sharedLock = new KeyCollector(true);
		for (ElementKey k : targets) {
			keyTransactions.add(createKeyTransaction(k));
		}
		
		// Link records are allowed only on a container folder, which perform casts to.
		assert targetIDs == null || folder instanceof ContainerElement;
	}

	/**
	 * Creates the finder for one target key; may be overridden.
	 */
	protected SharingChangeFinder createKeyTransaction(ElementKey k) {
		// Receives the shared collector, so any override is called only after sharedLock is set.
		return new SharingChangeFinder(sharedLock,k,true);
	}
	
	
	@Override
	protected void addTargetFinders(ArrayList finders) {
		// Order: superclass finders first, then the subfolder finder, then each per-key finder.
		super.addTargetFinders(finders);
		finders.add(targetFinder);
		finders.addAll(keyTransactions);
	}

	@Override
	public ElementKey[] getExtraKeys() {
		return targetFinder.getFoundKeys();
	}
	
	@Override
	protected BaseMessage getCacheHook() {
		return sharedLock == null ? targetFinder.getExtraData() : sharedLock;
	}
	
	@Override
	protected void perform(TransactionElements elements) throws TransactionSilentAbortException {
		Element folder = (Element) elements.getOwnElements()[0];		
		// Every target key is added to the folder's access list before links and sharing changes
		// are applied.
		for (ElementKey k : keys) folder.getAccessList().addKey(k);
		if (elementRefs != null && elementRefs.length > 0) {			
			((ContainerElement)folder).updateLinks(
					elementRefs,targetFinder.getChildren(),
					targetFinder.getTargets());
		}
		// Each per-key finder applies its changes under getKey2() to the same element set.
		for (SharingChangeFinder m : (ArrayList<SharingChangeFinder>) keyTransactions) {
			m.applyChanges(getKey2(), elements,true);
		}
	}
	
	@Override
	protected void dispatch(ServerCommandApi rpc, LinkCallback listener)
			throws ElementUndecryptableException,NoClearanceAnchorElementException,
				NullKeyElementException, TransactionExecutionException {
		// Stamps are refreshed before the superclass dispatch is handed the RPC interface.
		prefetchStamps(rpc);
		super.dispatch(rpc,listener);
	}

	/**
	 * For each parent key among the finder's children, keeps the entries whose user stamp lookup
	 * succeeds and drops those reported deleted. When any remain, it sends one key request for
	 * them and stores the returned stamps. Example: three entries with one deleted yield one
	 * request for two entries.
	 */
	private void prefetchStamps(ServerCommandApi rpc) {
		if (targetFinder.hasChildren()) {
			for (Map.Entry e :
							(Set<Map.Entry>) targetFinder.getChildren().entrySet()) {
				ArrayList<FolderEntry> entries = (ArrayList<FolderEntry>) e.getValue();
				ArrayList<FolderEntry> validEntries = new ArrayList<FolderEntry>();
				
				for (FolderEntry entry : entries) {
					try {
						// lets the ElementDeletedException catch below compile; it is thrown without being declared
						if (false) {
						    throw (ElementDeletedException) null;
						}
						ServiceLocator.getMetaService().getStampStore().getUserStamp(
								new KeyKey((ElementKey) e.getKey(),entry.getOwnerKey()));
						validEntries.add(entry);								
					} catch (ElementDeletedException replacedCommited) {
						continue;
					}
				}
				if (!validEntries.isEmpty()) {
					StampForwarder forward = new StampForwarder(this);
					rpc.sendKeyRequest(forward,(ElementKey) e.getKey(),validEntries.toArray(new FolderEntry[validEntries.size()]));
					// Waits on the forwarder for the result of the request just sent before the
					// stamps are stored.
					ElementStampTupel[] stamps = (ElementStampTupel[])forward.waitFor(0);
					ServiceLocator.getMetaService().getStampStore().updateStamps((ElementKey) e.getKey(),stamps,true);
				}					
			}					
		}
	}
	
	@Override
	public ArrayList getPending() {
		return targetFinder.getTargets();
	}
	
	@Override
	protected synchronized void onCommit(CacheContents cache, IdentityRelationMessage msg) {
		// Uploads are queued before the superclass commit runs.
		if (targetFinder.hasChildren()) {
			try {
				ContentUploader uploader = ServiceLocator.getMetaService().getTransactionHelper();
				for (Map.Entry e :
								(Set<Map.Entry>) targetFinder.getChildren().entrySet()) {
					for (FolderEntry entry : (ArrayList<FolderEntry>) e.getValue()) {
						try {
							// lets the ElementException catch below compile; it is thrown without being declared
							if (false) {
							    throw (ElementException) null;
							}
							// Each child entry is resolved by its parent key and owner key and
							// then queued; an entry that fails to resolve is skipped, while not
							// being logged in stops all remaining uploads.
							uploader.queueUpload((FileElement)
								ServiceLocator.getMetaService().getElementCache()
											.resolveElement(null,new KeyKey((ElementKey) e.getKey(),entry.getOwnerKey())));
						} catch (ElementException e1) {
							// ignored
						}
					}
				}
			} catch (NotLoggedInException e) {
				// ignored
			}
		}
		super.onCommit(cache,msg);
	}	
	
	@Override
	protected void publishTo(MetaElement[] updates, MetaElement[] notifications,
							 EventManager destination) {
		super.publishTo(updates,notifications,destination);
		// Runs only after commit; bindings with a null link array are skipped, and a parent that
		// fails to load leaves its links unchanged.
		if (isCommitted()) {
			for (Map.Entry link :
				(Set<Map.Entry>) targetFinder.getBindings().entrySet()) {				
				if (link.getValue() != null) {
					try {
						FolderElement2 parent = (FolderElement2) ServiceLocator.getMetaService().getElementCache().getOrLoadByKeys(null,getKey2(),(ElementKey) link.getKey(),true);
						ServiceLocator.getSession().getLinkManager().updateLinks(parent,
								(ElementLink[]) link.getValue());
					} catch (ElementException e1) {
						// ignore error
					}
				}
			}							
		}
	}
	
	
	/**
	 * Leaves all fields unset; getSizeHint fills them.
	 */
	public MultiTargetTransaction() {}
	@Override
	public short getType() {
		return 105;
	}
	@Override
	public int getSizeHint(ByteBuffer data) {
		int base = super.getSizeHint(data);
		
		// Reads ID-tagged fields in any order; unknown IDs go to addBlock, and readBlock is called
		// after each field.
		byte fields = data.get();
		for (int f = 0; f < fields; f++) {
			int size = BufferCodec.readSerialized(data);
			int fieldID = data.getInt();
			int position = data.position();
			
			switch (fieldID) {
			
			case TARGET_FINDER_FIELD:
		        targetFinder = (SubfolderFinder)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(data);
				break;
			case TARGET_FINDERS:
				int keyCount = BufferCodec.readCompactInt(data);
				this.keys = new ElementKey[keyCount];
				for (int i = 0; i < keyCount; i++) {
					ElementKey anchor = ElementKey.createFromData(data);
					keys[i] = anchor;
				}
				break;		
			case SHARED_LOCK:
				sharedLock = (KeyCollector)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(data);
				break;
			case EXTRA_PARENT_IDS:
				int numParents = BufferCodec.readCompactInt(data);
				this.elementRefs = new OwnedPayloadRecord[numParents]; 
				for (int k = 0; k < numParents; k++) {
					elementRefs[k] = OwnedPayloadRecord.fromBytes(data);
				}
				break;
			default:
				addBlock(data, size, fieldID, base);
				break;
			}
			readBlock(data,position,size,fieldID);
		}
		// Per-key finders are rebuilt only after all fields are read, so sharedLock is already
		// restored whatever the field order; with no TARGET_FINDERS field the list stays empty.
		keyTransactions = new ArrayList();
		if (keys != null) {
			for (ElementKey k : keys) {
				keyTransactions.add(createKeyTransaction(k));
			}
		}
		return base + 1;
	}
	
	@Override
	public int getBodySize(ByteBuffer data) {
		int base = super.getBodySize(data);
		byte fields = 0;
		// Reserves the field-count byte before the fields; its final value goes to writeBlocks.
		int fieldCountOffset = reserveByte(data);
		
		if (sharedLock != null) {
			fields++;	
			int offset = reserveLengthField(data,SHARED_LOCK);
			sharedLock.toBytes(data);
			patchLength(data,offset);
		}		
		if (targetFinder != null) {
			fields++;	
			int offset = reserveLengthField(data,TARGET_FINDER_FIELD);			
			targetFinder.toBytes(data);
			patchLength(data,offset);
		}
		if (elementRefs != null) {
			fields++;					
			int offset = reserveLengthField(data,EXTRA_PARENT_IDS);
			// Count-prefixed record list, read back under EXTRA_PARENT_IDS in getSizeHint.
			BufferCodec.putVarInt(elementRefs.length,data);
			for (OwnedPayloadRecord o : elementRefs) {
				o.toBytes(data);
			}
			patchLength(data,offset);
		}
		if (keys != null) {
			fields++;
			int offset = reserveLengthField(data,TARGET_FINDERS);
			BufferCodec.putVarInt(keys.length, data);
			for (ElementKey key : keys) {
				key.toBytes(data);
			}
			patchLength(data,offset);
		}
		writeBlocks(data,fields,fieldCountOffset,base);
		return base + 1;
	}

	/**
	 * Tags matched in getSizeHint; SHARED_LOCK has the same value as the SHARED_LOCK tag in
	 * AddFileTransaction.
	 */
	private static final int TARGET_FINDER_FIELD = 3198785;
	private static final int TARGET_FINDERS = -214276271;	
	private static final int EXTRA_PARENT_IDS = 102977465;
	private static final int SHARED_LOCK = -1420601579;	
}
