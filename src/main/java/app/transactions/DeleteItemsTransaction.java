/*
 * Removes links and access keys from a favorites element, and refreshes affected items once the
 * change has committed. perform edits the second own element when there are two, and otherwise the
 * first. It collects the pending keys still present in the first element's favorites. publishTo
 * refreshes those collected keys only after commit. Of this class's own state, only the collected
 * list is serialized.
 */
package app.transactions;

import app.transaction3.TransactionElements;
import app.element.FavoritesElement;
import services.ServiceLocator;
import transaction3.AbstractTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.exception.ElementException;

import meta.element.MetaElement;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class DeleteItemsTransaction extends AbstractTransaction {

	ElementKey folderKey;
	ArrayList keysToRemove;
	private ArrayList itemsToDelete;
	ArrayList resultKeys;
	ArrayList pendingKeys;
	private ArrayList deferredKeys;

	@Override
	protected void addTargetFinders(ArrayList targetFinders) {
		super.addTargetFinders(targetFinders);
		// Registers a callback finder that holds this transaction.
		targetFinders.add(new TargetFinderCallback(this));
	}

	@Override
	public ElementKey[] getExtraKeys() {
		// Returns null rather than an empty array when no result keys were set.
		return resultKeys == null ? null : (ElementKey[]) resultKeys.toArray(new ElementKey[resultKeys.size()]);
	}

	@Override
	protected void perform(TransactionElements dataSet) {
		MetaElement[] els = dataSet.getOwnElements();
		assert els.length == 1 || els.length == 2;
		FavoritesElement fav = (FavoritesElement) els[0];
		// With two own elements the removals go to the second one, while the favorites test below
		// always uses the first.
		FavoritesElement removeTarget = els.length == 2 ? (FavoritesElement) els[1] : fav;
		for (OwnedPayloadRecord key : (ArrayList<OwnedPayloadRecord>) itemsToDelete) {
			removeTarget.getLinks().removeElement(key);
		}
		for (ElementKey key : (ArrayList<ElementKey>) keysToRemove) {
			removeTarget.getAccessList().removeKey(key);
		}
		// The list is created only when it is absent, so a list restored by getSizeHint is
		// appended to rather than replaced.
		if (deferredKeys == null) {
			deferredKeys = new ArrayList();
		}
		for (KeyKey kk : (ArrayList<KeyKey>) pendingKeys) {
			if (fav.getFavorites().contains(kk.elem)) {
				deferredKeys.add(kk);
			}
		}
	}
	
	@Override
	protected void publishTo(MetaElement[] oldElements, MetaElement[] newElements, EventManager eventManager) {
		super.publishTo(oldElements, newElements, eventManager);
		if (isCommitted()) {
			// A failed refresh for one key is swallowed, so the remaining keys are still
			// refreshed.
			for (KeyKey kk : (ArrayList<KeyKey>) deferredKeys) {
				try {
					// lets the ElementException catch below compile; it is thrown without being declared
					if (false) {
					    throw (ElementException) null;
					}
					ServiceLocator.getInstance().getDataManager().getItemInfoByKeyKey(kk).refresh();
				}
				catch (ElementException e) {
				}
			}
		}
	}

	@Override
	public short getType() {
		return 150;
	}

	// ----------------------------------------------------------------------------------------
	// BEGIN_CODE_GEN -- Do not modify the following section
	// ----------------------------------------------------------------------------------------
	static final int st$deferredKeys = 0x25ed1a30;
	
	@Override
	public int getSizeHint(ByteBuffer buffer) {
		final int $OFFSET = super.getSizeHint(buffer);
		final int $nparms = buffer.get();
		for (int $i = 0; $i < $nparms; $i += 1) {
			final int $len = BufferCodec.readSerialized(buffer);
			final int $tag = buffer.getInt();
			final int $start = buffer.position();
			switch ($tag) {

			case st$deferredKeys: {
				final int $p0_len = BufferCodec.readCompactInt(buffer);
				this.deferredKeys = new ArrayList();
				for (int $p0_i = 0; $p0_i < $p0_len; $p0_i += 1) {
					final KeyKey $e$p0 = KeyKey.createFromData(buffer);
					this.deferredKeys.add( $e$p0);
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
		// Only deferredKeys travels. The counter is checked against the size so that the written
		// count matches the elements written.
		if (this.deferredKeys != null) {
			$nparms += 1;
			final int $len_pos = reserveLengthField(buffer, st$deferredKeys);
			int $length$deferredKeys = this.deferredKeys.size();
			BufferCodec.putVarInt($length$deferredKeys, buffer);

			for (final Iterator it = this.deferredKeys.iterator(); it.hasNext();) {
				final KeyKey $e = (KeyKey) it.next();
				$e.toBytes(buffer);
				$length$deferredKeys -= 1;
			}
			assert $length$deferredKeys == 0;
			patchLength(buffer, $len_pos);
		}

		writeBlocks(buffer, $nparms, $nparms_pos, $OFFSET);

		return $OFFSET + 1;
	}

}
