/*
 * Links a batch of owned records into a folder as a non-transactional operation, then sends the
 * result to the server. perform checks each record's name against the folder's existing children
 * and lets the resolver rename, fail or skip it. It builds a link entry and id for every kept
 * record. dispatch must run after perform, because it sends those entries and ids together with
 * the stored data set. publishTo announces the kept records only once the operation has committed.
 * getSizeHint and getBodySize carry the created entries, ids and records across serialization.
 */
package app.transactions;

import app.access2.GroupElement;
import lombok.SneakyThrows;
import app.transaction3.StoredTransaction;
import app.transaction3.TransactionElements;
import app.element.FolderElement2;
import app.element3.LinkEntry;
import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import services.ServiceLocator;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;

import meta.element.MetaElement;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Adds link entries for the given records to a folder, outside a transaction. The created entries
 * and ids are kept so dispatch can send them to the server afterwards.
 */
public class AddLinksTransaction2 extends AbstractTransaction {

	/**
	 * The records to link. perform narrows this to the records it actually linked, and renamed
	 * records carry their new name. The narrowed array is what gets serialized and published.
	 */
	private OwnedPayloadRecord[] items;
	
	private ElementKey folderKey;

	/**
	 * Parallel to createdIds: slot k of each refers to the k-th record that was linked. perform
	 * fills both, and dispatch sends both.
	 */
	private LinkEntry[] createdEntries;

	/**
	 * Consulted only when a name clashes. It is not among the serialized blocks, so only the full
	 * constructor sets it.
	 */
	private DefaultTransactionHandler conflictResolver;

	private int[] createdIds;
	
	public AddLinksTransaction2(DefaultTransactionHandler conflictResolver, FolderElement2 folder, OwnedPayloadRecord[] items)
	{
		super(folder.getSubscriber(), folder.getKey());

		// These checks run only when assertions are enabled. The folder must grant ADD_LINKS and
		// its subscriber must be in typeGroupB.
		assert folder.getWriteAccessScope().can(EWriteAccessType.ADD_LINKS) : folder;
		assert folder.getSubscriber().isOfTypes(ElementTypeGroups.typeGroupB) : folder;
		
		this.folderKey = folder.getKey();
		this.conflictResolver = conflictResolver;
		this.items = items;

	}
	
	@Override
	protected void addTargetFinders(ArrayList targetFinders) {
		super.addTargetFinders(targetFinders);
        // Adds a finder for the folder key, with typeGroupD, after the base class's own finders.
        targetFinders.add(new MissingElementTargetFinder(folderKey, false, ElementTypeGroups.typeGroupD));
	}

	@Override
	protected boolean isTransactional() {
		return false;
	}

	@Override
	protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] elements) {
		// Ignores the elements passed in and requires only ADD_LINKS.
		return new EWriteAccessType[] { EWriteAccessType.ADD_LINKS };
	}

	@Override
	protected void perform(TransactionElements dataSet) throws TransactionExecutionException {
		FolderElement2 folder = (FolderElement2) dataSet.getOwnElements()[0];
		// The links are created lazily from the content's files key so that addLink below has
		// somewhere to write.
		if (folder.getLinks() == null) {
			folder.initLinks(folder.getContentInfo().getFilesKey());
		}
		// Each new link is appended to this list, so a later record in the same batch clashes with
		// an earlier one just as it would with an existing child.
		ArrayList targetChilds = folder.listChildInfo();
		
        // The arrays are sized for the case where every record is kept. j walks the input and i
        // counts the records kept so far.
        createdEntries = new LinkEntry[items.length];
        createdIds = new int[items.length];
        OwnedPayloadRecord[] keptItems = new OwnedPayloadRecord[items.length];
		int i = 0;
		for (int j = 0; j < items.length; j++) {
			FileName name = items[j].getPayload();
            if (targetChilds.contains(name)) {
            	EDecision decision = this.conflictResolver.getDelegate().decideRootTarget(name);

            	if (decision == EDecision.RENAME) {
            		// Renames the record in place, so the name that is linked, dispatched and
            		// published is the unique one.
            		name = name.makeUnique(targetChilds);
            		items[j].setPayload(name);
            	}
            	else if (decision == EDecision.FAIL) {
            		throw new TransactionExecutionException("Name conflict with " + name);
            	}
            	else {
            		// skip
            		continue;
            	}
            }
            
			// The entry is built first because addLink needs it to produce the id stored in the
			// same slot.
			createdEntries[i] = folder.linkPendingCopy(items[j]);
			createdIds[i] = folder.addLink(createdEntries[i]);

			
            notifyRelations(folder, items[j], dataSet);

			// add the link to the list of children
            targetChilds.add(new KeyedRef(name, items[j].getOwner()));
            keptItems[i] = items[j];
            i++;
		}
		
		// When every record was skipped there is nothing to send, so the whole operation aborts
		// silently rather than failing.
		if (i == 0) {
			throw new TransactionSilentAbortException();
		}
		// Trims the arrays down to the kept count. Example: with 3 records where the second is
		// skipped, i is 2, both arrays shrink to length 2, and items becomes records 0 and 2.
		if (i < items.length) {
			createdEntries = (LinkEntry[]) ArrayUtil.copyInto(createdEntries, new LinkEntry[i]);
			createdIds = ArrayUtil.copyIntsInto(createdIds, new int[i]);
			items = (OwnedPayloadRecord[]) ArrayUtil.copyInto(keptItems, new OwnedPayloadRecord[i]);
		}
	}
	
	@Override
	@SneakyThrows
	public void dispatch(ServerCommandApi serverApi, final LinkCallback responder)
	{
		try {
			// lets the NotLoggedInException catch below compile; it is thrown without being declared
			if (false) {
			    throw (NotLoggedInException) null;
			}
			// Reads the folder as it stood after perform and its first stamp, and combines them
			// with the entries and ids that perform left in the fields.
			StoredTransaction ds = getDataSet();
        	FolderElement2 targetElement = (FolderElement2)ds.getUpdatedElements()[0];
        	GroupElement owner = (GroupElement) targetElement.getOwner();
        	
        	serverApi.sendReleaseRequest(
        			new ResultResponder(this, responder), 
        			targetElement.getSubscriber(), 
        			null,
        			ds.getStamps()[0], 
        			createdEntries, 
        			createdIds, 
        			getNotificationData(), 
        			owner.getKeyFromOwner(),
        			owner.getCurrentUser().getSignature(),
        			owner.getSignature());
		}
		catch (NotLoggedInException e) {
			// @SneakyThrows lets this rethrow propagate even though dispatch does not declare it.
			throw e;
		}
		catch (ElementException e) {
			// Any other element failure is reported through the callback, wrapped as a remote
			// error, instead of being thrown.
			responder.onRemoteException(new RemoteException(e));
		}
	}
		
	@Override
	protected void publishTo(MetaElement[] oldElements, MetaElement[] newElements, EventManager eventManager) {
		super.publishTo(oldElements, newElements, eventManager);
		// Publishes only after commit, using the folder as it was before the change and the items
		// array as trimmed by perform.
		if (isCommitted()) {
			ServiceLocator.getInstance().getDataManager().publish((FolderElement2)oldElements[0], null, items);
		}
	}

	@Override
	public short getType() {
		// A fixed type code. Each class in this package returns a different value.
		return 127;
	}

	// ----------------------------------------------------------------------------------------
	// BEGIN_CODE_GEN -- Do not modify the following section
	// ----------------------------------------------------------------------------------------
	static final int st$createdEntries = 0xd4e1a055;
	/**
	 * These tags mark the serialized blocks. st$items has the same value as the tag
	 * ReplaceItemsTransaction uses for its own items.
	 */
	static final int st$items = 0x06234fb9;
	static final int st$createdIds = 0x0001b254;
	/**
	 * Used for deserialization: the fields stay null until getSizeHint reads their blocks.
	 */
	public AddLinksTransaction2() {
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		// Reads a count byte, then for each block its length and tag, and rebuilds whichever field
		// the tag names.
		final int $OFFSET = super.getSizeHint(buffer);
		final int $nparms = buffer.get();
		for (int $i = 0; $i < $nparms; $i += 1) {
			final int $len = BufferCodec.readSerialized(buffer);
			final int $tag = buffer.getInt();
			final int $start = buffer.position();
			switch ($tag) {

			case st$createdEntries: {
				final int $p0_len = BufferCodec.readCompactInt(buffer);
				this.createdEntries =
				new LinkEntry[$p0_len];
				for (int $p0_i = 0; $p0_i < $p0_len; $p0_i += 1) {
					final LinkEntry $e$p0 = LinkEntry.read(buffer);
					this.createdEntries[$p0_i] = $e$p0;
				}
				break;
			}

			case st$items: {
				final int $p1_len = BufferCodec.readCompactInt(buffer);
				this.items =
				new OwnedPayloadRecord[$p1_len];
				for (int $p1_i = 0; $p1_i < $p1_len; $p1_i += 1) {
					final OwnedPayloadRecord $e$p1 = OwnedPayloadRecord.fromBytes(buffer);
					this.items[$p1_i] = $e$p1;
				}
				break;
			}

			case st$createdIds: {
				final int $p2_len = BufferCodec.readCompactInt(buffer);
				this.createdIds =
				new int[$p2_len];
				for (int $p2_i = 0; $p2_i < $p2_len; $p2_i += 1) {
					final int $e$p2 = BufferCodec.readIntValue(buffer);
					this.createdIds[$p2_i] = $e$p2;
				}
				break;
			}

			default:
				// Unknown tags are passed to the base class, so blocks this class does not own are
				// kept.
				addBlock(buffer, $len, $tag, $OFFSET);
				break;
			}
			readBlock(buffer, $start, $len, $tag);
		}
		return $OFFSET + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		final int $OFFSET = super.getBodySize(buffer);
		byte $nparms = 0;
		// The count is not known yet, so a byte is reserved and writeBlocks fills it in
		// afterwards.
		final int $nparms_pos = reserveByte(buffer);
		// A null field writes no block at all, so a reader leaves it null.
		if (this.createdEntries != null) {
			$nparms += 1;
			final int $len_pos = reserveLengthField(buffer, st$createdEntries);
			BufferCodec.putVarInt(this.createdEntries.length, buffer);
			for (final LinkEntry $e : this.createdEntries) {
				$e.toBytes(buffer);
			}
			// The length slot reserved above is patched once the elements have been written and
			// their size is known.
			patchLength(buffer, $len_pos);
		}
		if (this.items != null) {
			$nparms += 1;
			final int $len_pos = reserveLengthField(buffer, st$items);
			BufferCodec.putVarInt(this.items.length, buffer);
			for (final OwnedPayloadRecord $e : this.items) {
				$e.toBytes(buffer);
			}
			patchLength(buffer, $len_pos);
		}
		if (this.createdIds != null) {
			$nparms += 1;
			final int $len_pos = reserveLengthField(buffer, st$createdIds);
			BufferCodec.putVarInt(this.createdIds.length, buffer);
			for (final int $e : this.createdIds) {
				BufferCodec.putInt($e, buffer);
			}
			patchLength(buffer, $len_pos);
		}

		writeBlocks(buffer, $nparms, $nparms_pos, $OFFSET);

		return $OFFSET + 1;
	}

}
