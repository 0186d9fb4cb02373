/*
 * Links records into a folder, renaming each one against the folder's children before it is
 * linked. perform initialises the links when they are absent. On a clash with a resolver present,
 * it fails, skips or renames. Every record that goes on is made unique, linked, announced through
 * notifyRelations and added to the working child list. publishTo publishes the items after commit,
 * and only items are serialized.
 */
package app.transactions;

import app.transaction3.TransactionElements;
import app.element.FolderElement2;
import services.ServiceLocator;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;
import com.lanladex.domain.meta.transactions.targetfinder.MissingElementTargetFinder;

import meta.element.MetaElement;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ReplaceItemsTransaction extends AbstractTransaction {

	/**
	 * Records to link. perform replaces each kept record's payload with its unique name.
	 */
	private OwnedPayloadRecord[] items;

	private DefaultTransactionHandler conflictResolver;
	
	private ElementKey parentKey;

	
	/**
	 * Varargs, so no records may be given. perform then adds nothing and does not abort.
	 */
	public ReplaceItemsTransaction(DefaultTransactionHandler conflictResolver, FolderElement2 folder, OwnedPayloadRecord... items)
	{
		super(folder.getSubscriber(), folder.getKey());

		this.items = items;
		this.conflictResolver = conflictResolver;
		this.parentKey = folder.getKey();
	}
	
	@Override
	protected void addTargetFinders(ArrayList targetFinders) {
		super.addTargetFinders(targetFinders);
		targetFinders.add(new MissingElementTargetFinder(parentKey, false, ElementTypeGroups.typeGroupD));
	}

	@Override
	protected void perform(TransactionElements dataSet) throws TransactionExecutionException {
		FolderElement2 folder = (FolderElement2) dataSet.getOwnElements()[0];
		// The links are created lazily from the content's files key so that addElement below has a
		// target.
		if (folder.getLinks() == null) {
			folder.initLinks(folder.getContentInfo().getFilesKey());
		}
		// Each new link is appended here so that later records in the batch are checked against
		// earlier ones.
		ArrayList targetChilds = folder.listChildInfo();
		
		for (OwnedPayloadRecord item : items) 
		{
			FileName name = item.getPayload();
            if (targetChilds.contains(name))
            {
            	// Without a resolver, a clashing name falls through and is renamed by makeUnique
            	// below.
            	if (conflictResolver != null) {
					EDecision decision = this.conflictResolver.getDelegate().decideRootTarget(name);
	            	// FAIL stops the whole operation. Any decision other than RENAME skips this
	            	// record.
	            	if (decision == EDecision.FAIL) {
	            		throw new TransactionExecutionException("Name conflict with " + name);
	            	}
	            	else if (decision != EDecision.RENAME) {
	            		// skip
	            		continue;
	            	}
            	}
            }
            // Runs for every record that is not skipped, whether it clashed or not.
            name = name.makeUnique(targetChilds);
            item.setPayload(name);
            
            folder.getLinks().addElement(item);

            notifyRelations(folder, item, dataSet);

            // add the link to the list of children
            targetChilds.add(new KeyedRef(name, item.getOwner()));
		}
	}

	
	@Override
	protected void publishTo(MetaElement[] oldElements, MetaElement[] newElements, EventManager eventManager) {
		super.publishTo(oldElements, newElements, eventManager);
		// Publishes only after commit, passing the folder as it was before the change.
		if (isCommitted()) {
			ServiceLocator.getInstance().getDataManager().publish((FolderElement2)oldElements[0], null, items);
		}
	}


	@Override
	public short getType() {
		// A fixed type code, distinct from the other classes in this package.
		return 118;
	}


	// ----------------------------------------------------------------------------------------
	// BEGIN_CODE_GEN -- Do not modify the following section
	// ----------------------------------------------------------------------------------------
	static final int st$items = 0x06234fb9;
	/**
	 * Used for deserialization. items is rebuilt from its tagged block.
	 */
	public ReplaceItemsTransaction() {
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		final int $OFFSET = super.getSizeHint(buffer);
		final int $nparms = buffer.get();
		for (int $i = 0; $i < $nparms; $i += 1) {
			final int $len = BufferCodec.readSerialized(buffer);
			final int $tag = buffer.getInt();
			final int $start = buffer.position();
			switch ($tag) {

			case st$items: {
				final int $p0_len = BufferCodec.readCompactInt(buffer);
				this.items =
				new OwnedPayloadRecord[$p0_len];
				for (int $p0_i = 0; $p0_i < $p0_len; $p0_i += 1) {
					final OwnedPayloadRecord $e$p0 = OwnedPayloadRecord.fromBytes(buffer);
					this.items[$p0_i] = $e$p0;
				}
				break;
			}

			default:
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
		final int $nparms_pos = reserveByte(buffer);
		// A null items array writes no block, so a reader leaves it null.
		if (this.items != null) {
			$nparms += 1;
			final int $len_pos = reserveLengthField(buffer, st$items);
			BufferCodec.putVarInt(this.items.length, buffer);
			for (final OwnedPayloadRecord $e : this.items) {
				$e.toBytes(buffer);
			}
			patchLength(buffer, $len_pos);
		}

		writeBlocks(buffer, $nparms, $nparms_pos, $OFFSET);

		return $OFFSET + 1;
	}

}
