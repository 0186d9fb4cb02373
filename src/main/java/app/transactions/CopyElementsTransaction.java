/*
 * Copies a list of source elements into a target container as one transaction, with a
 * ConflictResolver deciding per source whether to skip, rename, fail, or replace. The constructor
 * sets up one target finder per source plus the resolver. perform then walks the sources in order.
 * It either merges into an existing file or folder, or builds a new file or folder copy with its
 * labels, description, key entries and contents metadata. Folder entries and chunk rewrites
 * collected during perform are held in serialized fields, so onCommit can post the entries and
 * evict pending removals. The persistence methods write and read those fields as tagged,
 * length-prefixed records.
 */
package app.transactions;

import app.element.AccessRecord;
import app.element.ContainerElement;
import app.element.Element;
import app.element.FileElement;
import app.element.FolderElement2;
import app.element.FolderEntry;
import app.element2.ThumbnailElement;
import app.content.FileNode;
import app.cache3.CacheContents;
import app.messages2.BaseMessage;
import app.posting.ElementTasks;
import element.cache.TransactionalElementCache;
import files.ElementIndex;
import files.ShareRequest;
import app.transaction3.TransactionElements;
import fetch.ElementResolver;
import chunk.Chunk;
import preferences.Settings;
import services.ServiceLocator;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ContentsCheckNeededException;
import com.lanladex.domain.meta.exception.ElementDeletedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;
import com.lanladex.domain.meta.transactions.targetfinder.KeyKeyTargetFinder;
import com.lanladex.domain.meta.transactions.targetfinder.TargetReference;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Copy Elements into a target container.
 */
public class CopyElementsTransaction extends AbstractTransaction {

	/**
	 * One finder per source, in the order of the constructor's sources argument; perform uses
	 * index i to pair each finder with targetNames[i].
	 */
	private KeyKeyTargetFinder[] sources;
	/**
	 * Gets an entry only for container sources: the merged or copied key, or null when the source
	 * was skipped or no copy was made.
	 */
	private ArrayList resultKeys;
	private ConflictResolver conflictResolver;
	/**
	 * When null, each copy keeps its source's name; otherwise it must have an entry for every
	 * source index.
	 */
	private FileName[] targetNames;

	// fields below are serialized
	private ArrayList rewrites;
	/**
	 * In this class it is filled only by getSizeHint from serialized data, and removeKeys evicts
	 * its keys at commit.
	 */
	private ArrayList pendingRemovals;
	/**
	 * Collects the folder entries returned by applyContents; flushUpdates posts them all in one
	 * call after commit.
	 */
	private ArrayList pendingUpdates;
	/**
	 * Set only when the target folder is public; every file copied or merged into it is passed to
	 * handle, and it is returned as the cache hook.
	 */
	private ElementIndex accessRights;
	private ShareRequest encryptionParams;

	public CopyElementsTransaction(DefaultTransactionHandler m,
	                               ContainerElement target, FileName[] names, Element... sources)
			throws QuotaExceededException, TransactionExecutionException {
		super(target);
		try {
			// lets the IOException catch below compile; it is thrown without being declared
			if (false) {
			    throw (IOException) null;
			}
			// The resolver sees the target key, the names and all sources, so perform can ask it
			// for one decision per source key.
			conflictResolver = new ConflictResolver(m, target.getKey(), names, sources);
			this.sources = new KeyKeyTargetFinder[sources.length];
			this.targetNames = names;
			for (int i = 0; i < sources.length; i++) {
				// Each finder is limited to ElementTypeGroups.COPYABLE_TYPES for that source's
				// group key pair.
				this.sources[i] = new KeyKeyTargetFinder(sources[i].getGroupKeyPair(), ElementTypeGroups.COPYABLE_TYPES);
			}
			// A NotLoggedInException raised in this setup is rewrapped below as
			// TransactionExecutionException, like IOException.
			encryptionParams = new ShareRequest(ServiceLocator.getAccount(),
					Settings.getInstance().getEncryptionSettings(), false);
			resultKeys = new ArrayList<>();
			// Created empty here; getSizeHint replaces it when the field is present in serialized
			// data.
			pendingUpdates = new ArrayList<>();
		} catch (IOException e) {
			throw new TransactionExecutionException(e);
		} catch (NotLoggedInException e) {
			throw new TransactionExecutionException(e);
		}
	}

	@Override
	public ElementKey[] getExtraKeys() {
		return conflictResolver.getExtraKeys();
	}

	@Override
	protected void addTargetFinders(ArrayList list) {
		// Finder order matters: the superclass adds the target first, which perform reads back as
		// own element 0, then come the sources and finally the resolver.
		super.addTargetFinders(list);
		for (KeyKeyTargetFinder sx : sources)
			list.add(sx);
		list.add(conflictResolver);
	}

	@Override
	protected void perform(TransactionElements elements) throws TransactionExecutionException {

		ContainerElement targetFolder = (ContainerElement) elements.getOwnElements()[0];
		assert !targetFolder.isDeleted();
		if (targetFolder.isPublic())
			accessRights = new ElementIndex(true);

		ElementResolver tec = ServiceLocator.getStorage().getElementResolver();
		// Local snapshot of the target's children; copies are appended to it, so later renames and
		// REPLACE lookups in the same loop see names added by earlier sources.
		ArrayList targetChildren = targetFolder.listChildInfo();
		for (int i = 0; i < sources.length; i++) {
			Element se = (Element) tec.findElement(sources[i].getKeyKey());
			EDecision action = conflictResolver.getDecision(se.getKey());
			ElementKey mergedKey = null;
			if (action != EDecision.SKIP) {
				// A renamed copy still starts from the requested name, then makeUnique adjusts it
				// against the current children.
				FileName newName = targetNames != null ? targetNames[i] : se.getName();
				if (action == EDecision.RENAME) {
					newName = newName.makeUnique(targetChildren);
				} else if (action == EDecision.REPLACE) {
					// REPLACE presumes a child named newName is already present in targetChildren.
					int fidx = targetChildren.indexOf(newName);
					ElementKey mk = ((KeyedRef) targetChildren.get(fidx)).key;
					// element type 19 is removed from the links, 18 is merged as a file
					if (mk.getElementType() == 19)
						targetFolder.getLinks().removeByKey(mk);
					else if (mk.getElementType() == 18) {
						mergeFiles(elements, targetFolder, (FileElement)
								elements.findElement(new KeyKey(targetFolder.getSubscriber(), mk)), (FileElement) se);
						mergedKey = mk;
					} else if (mk.isOfTypes(ElementTypeGroups.FOLDER_TYPES)) {
						mergeFolders(elements, targetFolder, (FolderElement2)
								elements.findElement(new KeyKey(targetFolder.getSubscriber(), mk)), (FolderElement2) se);
						mergedKey = mk;
					}
				} else if (action == EDecision.FAIL) {
					throw new TransactionExecutionException("Name conflict with " + newName);
				}
				// Still null for plain copies, renames, and replaces that did not merge, such as a
				// removed type-19 link, so a new copy is made under newName.
				if (mergedKey == null) {
					Element copy = copyElement(elements, targetFolder, newName, se);
					// copyFile returns null when the source's contents cannot be resolved; nothing
					// is inserted, and mergedKey stays null.
					if (copy != null) {
						elements.addElement(copy);
						// The entry goes into the folder through insertSorted and is also appended
						// to the local list, so the next source's conflict handling sees this
						// name.
						targetFolder.insertSorted(new KeyedRef(newName, copy.getKey()), targetChildren);
						targetChildren.add(new KeyedRef(newName, copy.getKey()));
						mergedKey = copy.getKey();
						notifyTargets(copy, elements);
					}
				}
			}
			// Only container sources add a result, so resultKeys can be shorter than sources.
			if (se instanceof ContainerElement)
				resultKeys.add(mergedKey);
		}
	}

	public ArrayList getResultKeys() {
		return resultKeys;
	}

	@Override
	protected BaseMessage getCacheHook() {
		return accessRights;
	}

	@Override
	protected ShareRequest getEventHook() {
		return encryptionParams;
	}

	private void mergeFolders(TransactionElements elements,
	                          ContainerElement oldParent, FolderElement2 existing, FolderElement2 source) {
		// Folder replace merges in place: no new element or child entry is created, so nothing is
		// notified.
		existing.mergeFrom(source);
	}

	private void mergeFiles(TransactionElements elements,
	                        ContainerElement oldParent, FileElement existing, FileElement source) {
		AccessRecord returned = resolveContents(source);
		// Without resolvable contents, the existing file is left unchanged.
		if (returned == null)
			return;
		// Chunks released by unsharing the existing file are recorded against its key key in
		// rewrites, which getPending exposes.
		Chunk[] deletions = existing.unshare(encryptionParams, true);
		if (deletions != null && deletions.length > 0) {
			if (rewrites == null)
				rewrites = new ArrayList<>();
			for (Chunk chunk : deletions)
				rewrites.add(new TargetReference(chunk, existing.getKeyKey()));
		}
		// Unlike copyFile, the source's pending meta is passed uncloned, then mergeFrom folds the
		// source into the existing file.
		copyFileMetadata(elements, source, returned, source.getPendingMeta(), existing);
		existing.mergeFrom(source);
	}

	private Element copyElement(TransactionElements elements, ContainerElement targetFolder,
	                            FileName name, Element se) throws TransactionExecutionException {
		// File copies require the target to be a FolderElement2, because of this cast.
		if (se instanceof FileElement)
			return copyFile(elements, (FolderElement2) targetFolder, name, (FileElement) se);
		if (se instanceof FolderElement2)
			return copyFolder(elements, targetFolder, name, (FolderElement2) se);
		assert false : "Cannot copy: " + se;
		// Still throws when assertions are disabled.
		throw new TransactionExecutionException("Cannot copy: " + se);
	}

	private FolderElement2 copyFolder(TransactionElements elements, ContainerElement parent,
	                                  FileName name, FolderElement2 se) throws TransactionExecutionException {

		// The child is created at the current clock time; its modified stamp is then reset to the
		// actor and action time while keeping that created time.
		FolderElement2 returned = parent.createChildLike(elements, this.getActor(), se,
				ClockSync.getTimeMillis());
		// Folder key entries are fetched through the parent's crypto context, while files use
		// their source's context.
		copyKeyEntries(se, elements, parent.getCryptoContext(), returned);
		copyAttributes(se, returned);
		returned.setModified(getActor(), getActionTime(), returned.getCreatedTime());
		returned.setName(name);
		returned.setFlag3(se.isFlag3Set());
		return returned;
	}

	private FileElement copyFile(TransactionElements elements, FolderElement2 newParent,
	                             FileName name, FileElement fe) {
		AccessRecord returned = resolveContents(fe);
		if (returned == null)
			return null;
		FileElement newFe = new FileElement(
				newParent, elements,
				name,
				ClockSync.getTimeMillis(),
				fe.isHidden());
		AccessRecord pending = fe.getPendingMeta();
		// Cloned so the new file does not share the source's pending record.
		if (pending != null)
			pending = pending.clone();
		copyFileMetadata(elements, fe, returned, pending, newFe);
		return newFe;
	}

	private void copyFileMetadata(TransactionElements elements, FileElement oldFe,
	                              AccessRecord returned, AccessRecord pending, FileElement newFe) {
		// copyFrom runs first, so the settings after it, such as clearing flag4 and the new
		// contents, override what was copied.
		newFe.copyFrom(oldFe);
		newFe.setFlag4(false);
		FolderEntry ne = newFe.applyContents(encryptionParams, this.getActor(),
				getActionTime(), returned, pending,
				oldFe.getContent());
		// A non-null entry means the folder links need an update, which is deferred to commit.
		if (ne != null)
			pendingUpdates.add(ne);
		TransactionalElementCache tec = oldFe.getCryptoContext();
		copyAttributes(oldFe, newFe);
		copyKeyEntries(oldFe, elements, tec, newFe);
		newFe.setBlocks(
				oldFe.getBlocks(),
				oldFe.getSize());
		// Files land here both as new copies and as REPLACE merges, so both are registered with
		// the public index.
		if (accessRights != null)
			accessRights.handle(newFe, true);
	}

	protected void copyAttributes(Element old, Element newEl) {
		newEl.setLabels(old.getLabels());
		newEl.setDescription(old.getDescription());
	}

	/**
	 * Prefers the file's current meta, cloned with a timestamp from resolveTimestamp and true as
	 * the last flag. Otherwise it builds a record from the access-list entry of type 41 with the
	 * modified time and false. It returns null when that entry is missing or a
	 * ContentsCheckNeededException occurs.
	 */
	private AccessRecord resolveContents(FileElement fe) {
		AccessRecord returned = fe.getCurrentMeta();
		if (returned == null) {
			ElementKey contentsKey = fe.getAccessList().getKeyOfType((byte) 41);
			if (contentsKey == null)
				return null;
			else {
				try {
					FileNode contentsNode = (FileNode)
							fe.getCryptoContext().getByKeys(fe.getSubscriber(),
									contentsKey);
					Chunk ac = Chunk.create(contentsNode, fe.needsRefresh());
					returned = new AccessRecord(ac,
							contentsNode.getElement(), fe.getModifiedTime(), false);
				} catch (ContentsCheckNeededException e) {
					return null;
				}
			}
		} else {
			returned = new AccessRecord(returned.getAccess().clone(),
					returned.getOwnerKey(), returned.resolveTimestamp(fe), true);
		}
		return returned;
	}

	private void copyKeyEntries(Element oldEl, TransactionElements elements,
	                            TransactionalElementCache tec, Element newEl) {
		// entry types that are copied along with the element
		byte[] keyTypes = {53, 54, 52, 51};
		// For each type present on the old element, its thumbnail is cloned under the new element,
		// added to the transaction and linked in the new access list. Deleted or never-existing
		// entries are skipped silently.
		for (byte keyType : keyTypes) {
			if (oldEl.hasAccessType(keyType)) {
				try {
					// lets the ElementDeletedException catch below compile; it is thrown without being declared
					if (false) {
					    throw (ElementDeletedException) null;
					}
					// lets the ElementNeverExistedException catch below compile; it is thrown without being declared
					if (false) {
					    throw (ElementNeverExistedException) null;
					}
					ThumbnailElement te = (ThumbnailElement)
							tec.getByKeys(oldEl.getSubscriber(),
									oldEl.getAccessList().getKeyOfType(keyType));
					ThumbnailElement newLEe = new ThumbnailElement(newEl, te.getData(), keyType);
					elements.addElement(newLEe);
					newEl.getAccessList().addKey(newLEe.getKey());
				} catch (ElementDeletedException e) {
				} catch (ElementNeverExistedException e) {
				}
			}
		}
	}

	@Override
	protected synchronized void onCommit(CacheContents tc, IdentityRelationMessage cm) {
		// Superclass commit runs first, then the queued folder entries are posted, then removals
		// are evicted. IO and element failures are ignored, and an interrupt restores the thread's
		// interrupt flag.
		super.onCommit(tc, cm);
		flushUpdates();
		try {
			removeKeys();
		} catch (IOException e) {
		} catch (ElementException e) {
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void flushUpdates() {
		if (pendingUpdates != null && pendingUpdates.size() > 0)
			ElementTasks.postLinks(getKey2(),
					(FolderEntry[]) pendingUpdates.toArray(
							new FolderEntry[pendingUpdates.size()]));
	}

	@Override
	public ArrayList getPending() {
		// Null unless a merge unshared chunks or serialized data supplied the field.
		return rewrites;
	}

	private void removeKeys()
			throws NotLoggedInException, IOException, InterruptedException {
		if (pendingRemovals != null) {
			for (Iterator it = pendingRemovals.iterator(); it.hasNext(); )
				ServiceLocator.getElementStore().evict((KeyKey)
						it.next());
		}
	}

	//
	// --------------------------- P E R S I S T E N C E ----------------------
	//
	@Override
	public short getType() {
		// Type code for this transaction in persistence.
		return 163;
	}

	@Override
	public int getSizeHint(ByteBuffer buf) {
		// Reads the fields after the superclass part: a field-count byte, then per field a length
		// and an int tag. Known tags rebuild their field, unknown ones are skipped, and
		// checkFieldEnd checks that exactly len bytes were consumed.
		final int lenOffset = super.getSizeHint(buf);
		byte fieldCount = buf.get();
		for (int i = 0; i < fieldCount; i++) {
			int len = BufferCodec.readSerialized(buf);
			final int fieldType = buf.getInt();
			final int bufStartOffset = buf.position();
			switch (fieldType) {
				case -358574491:
					int count = BufferCodec.readCompactInt(buf);
					// Only fields present in the data are replaced; absent ones keep their current
					// value, possibly null.
					rewrites = new ArrayList<>();
					for (int k = 0; k < count; k++) {
						TargetReference tr =
								TargetReference.readFrom(buf);
						rewrites.add(tr);
					}
					break;
				case 2005808342:
					int count2 = BufferCodec.readCompactInt(buf);
					pendingRemovals = new ArrayList<>();
					for (int k = 0; k < count2; k++) {
						KeyKey tr = KeyKey.createFromData(buf);
						pendingRemovals.add(tr);
					}
					break;
				case 2118718495:
					int count3 = BufferCodec.readCompactInt(buf);
					pendingUpdates = new ArrayList<>();
					for (int k = 0; k < count3; k++) {
						FolderEntry tr = FolderEntry.readEntry(buf);
						pendingUpdates.add(tr);
					}
					break;
				case -1420601579:
					accessRights = (ElementIndex)
							ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buf);
					break;
				case 3496543:
					encryptionParams = (ShareRequest)
							ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buf);
					break;
				default:
					skipUnknownField(buf, len, fieldType, lenOffset);
			}
			checkFieldEnd(buf, bufStartOffset, len, fieldType);
		}
		return lenOffset + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buf) {
		// Writes only non-null fields, with the same tags that getSizeHint reads. The count byte
		// is reserved at mark and filled by writeFieldCount once all fields are written.
		int lenOffset = super.getBodySize(buf);
		byte fieldCount = 0;
		final int mark = reserveFieldCount(buf);
		if (accessRights != null) {
			fieldCount++;
			int pos = beginField(buf, -1420601579);
			accessRights.toBytes(buf);
			endField(buf, pos);
		}
		if (rewrites != null) {
			fieldCount++;
			int pos = beginField(buf, -358574491);
			int count = rewrites.size();
			// Each list is written as a varint count then its elements; the assertion checks that
			// iteration matched that count.
			BufferCodec.putVarInt(count, buf);
			for (Iterator it = rewrites.iterator(); it.hasNext(); ) {
				TargetReference od = (TargetReference) it.next();
				od.toBytes(buf);
				count--;
			}
			assert count == 0;
			endField(buf, pos);
		}
		if (pendingRemovals != null) {
			fieldCount++;
			int pos = beginField(buf, 2005808342);
			int count = pendingRemovals.size();
			BufferCodec.putVarInt(count, buf);
			for (Iterator it = pendingRemovals.iterator(); it.hasNext(); ) {
				KeyKey od = (KeyKey) it.next();
				od.toBytes(buf);
				count--;
			}
			assert count == 0;
			endField(buf, pos);
		}
		if (pendingUpdates != null) {
			fieldCount++;
			int pos = beginField(buf, 2118718495);
			int count = pendingUpdates.size();
			BufferCodec.putVarInt(count, buf);
			for (Iterator it = pendingUpdates.iterator(); it.hasNext(); ) {
				FolderEntry od = (FolderEntry) it.next();
				od.toBytes(buf);
				count--;
			}
			assert count == 0;
			endField(buf, pos);
		}
		if (encryptionParams != null) {
			fieldCount++;
			int pos = beginField(buf, 3496543);
			encryptionParams.toBytes(buf);
			endField(buf, pos);
		}
		writeFieldCount(buf, fieldCount, mark, lenOffset);
		return lenOffset + 1;
	}

	/**
	 * Leaves every field null; getSizeHint fills the serialized ones, while sources,
	 * conflictResolver and targetNames stay null.
	 */
	public CopyElementsTransaction() {
	}

}
