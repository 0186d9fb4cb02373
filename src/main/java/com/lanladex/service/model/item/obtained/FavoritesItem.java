/*
 * Favorites folder whose children are links to other elements rather than copies. Copy and link
 * drops both become a BatchCreateTransaction, while moves go to the folder logic. Deletions become
 * a DirectoryUpdateTransaction against this folder and the root's cached favorites element.
 * Element events pass through handleEvent, which forwards them and then swaps the observed
 * FavoriteCounter. Each swap reports the differences between the old and new counters to a
 * StatsListener tied to the key cache.
 */
package com.lanladex.service.model.item.obtained;

import app.element.Element;
import app.element.FavoriteCounter;
import app.element.FavoritesElement;
import app.transactions.BatchCreateTransaction;
import app.transactions.DirectoryUpdateTransaction;
import transaction3.AbstractTransaction;
import wrappers.ItemWrapper;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.exception.QuotaExceededException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import com.lanladex.domain.meta.transactions.helper.EDropType;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.cache.CacheEventListener;
import com.lanladex.service.model.item.util.EDeleteType;

import java.util.ArrayList;

public class FavoritesItem extends FolderItem2 {
	/**
	 * Counter last taken from the element; it is only replaced under the monitor in
	 * setObservedModel.
	 */
	private FavoriteCounter observedModel;

	public FavoritesItem(
			ElementKey key) {
		super(key);
	}

	/**
	 * Element type 16 marks a top-level favorites element; createLinks treats other types as
	 * nested and also involves the root.
	 */
	public boolean isFavoritesType() {
		return this.getKey().getElementType() == 16;
	}

	@Override
	public FavoritesItem createChild(String name)
			throws InvalidFileNameException, TransactionExecutionException,
			ItemEmptyException, InterruptedException {
		return (FavoritesItem) super.createChild(name);
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	/**
	 * The event is forwarded before the counter is refreshed, so superclass handling sees the old
	 * observed model.
	 */
	public void handleEvent(FavoritesElement element, EEventType event,
			Object data) {
		super.onElementEvent(element, event, data);
		if (element != null)
			this.setObservedModel(element.getFavorites());
	}

	/**
	 * Compares by reference, so an identical counter instance triggers nothing. On the first
	 * change oldModel is null, and notifyDifferences receives that null as the previous state.
	 */
	private synchronized void setObservedModel(FavoriteCounter model) {
		if (model != this.observedModel) {
			FavoriteCounter oldModel = this.observedModel;
			this.observedModel = model;
			CacheEventListener cacheEventListener = ItemModel.getKeyCache();
			model.notifyDifferences(oldModel, new StatsListener(this,
					cacheEventListener));
		}
	}

	@Override
	public void drop(DefaultTransactionHandler handler,
			EDropType dropType, ProgressListener progressListener,
			FileName[] fileNames, ItemWrapper[] items)
			throws FeedbackException, QuotaExceededException,
			ItemEmptyException, InterruptedException {
		// Copying into favorites means linking, so COPY and LINK share one path; only MOVE reaches
		// the folder's own drop.
		if ((dropType == EDropType.LINK) || (dropType == EDropType.COPY)) {
			BaseItem[] baseItems = new BaseItem[items.length];
			for (int i = 0; i < baseItems.length; i++) {
				baseItems[i] = items[i].getItem();
			}
			this.createLinks(baseItems);
		} else {
			assert dropType == EDropType.MOVE;

			super.drop(handler, dropType, progressListener, fileNames, items);
		}
	}

	/**
	 * The transaction is enlisted but not awaited, so this returns before the links exist. A
	 * nested favorites folder also passes the root favorites element to the transaction.
	 */
	public void createLinks(BaseItem[] baseItems) throws ItemEmptyException {
		try {
			// the call below throws NotLoggedInException without declaring it when no one is logged in
			if (false)
				throw (NotLoggedInException) null;
			Element[] elements = new Element[baseItems.length];
			for (int i = 0; i < baseItems.length; i++) {
				elements[i] = (Element) baseItems[i].getElement();
			}
			final BatchCreateTransaction bct;
			if (this.isFavoritesType()) {
				bct = new BatchCreateTransaction(
						(FavoritesElement) this.getElement(), elements);
			} else {
				bct = new BatchCreateTransaction(
						(FavoritesElement) ItemModel.getRootItem()
								.getCachedRoot().getElement(),
						(FavoritesElement) this.getElement(), elements);
			}
			bct.enlist();
		} catch (NotLoggedInException e) {
			throw new ItemEmptyException(e);
		}
	}

	/**
	 * The asserted type is DIRECT only. A null childKeys array becomes an empty list, so the
	 * transaction always receives two lists. The enlisted transaction is returned for callers to
	 * wait on.
	 */
	@Override
	public AbstractTransaction createDeleteTask(ElementKey[] keys,
			OwnedPayloadRecord[] childKeys, EDeleteType deleteType, long time)
			throws ItemEmptyException {
		assert deleteType == EDeleteType.DIRECT;
		try {
			// the call below may throw ElementException without declaring it
			if (false)
				throw (ElementException) null;
			ArrayList<ElementKey> elemKeys = new ArrayList<ElementKey>(
					keys.length);
			for (ElementKey key : keys)
				elemKeys.add(key);

			// Sized 0 when childKeys is null, matching the guard below.
			ArrayList<OwnedPayloadRecord> childKeys2 = new ArrayList<OwnedPayloadRecord>(
					childKeys == null ? 0 : childKeys.length);

			if (childKeys != null) {
				for (OwnedPayloadRecord key : childKeys)
					childKeys2.add(key);
			}

			DirectoryUpdateTransaction transaction = new DirectoryUpdateTransaction(
					(FavoritesElement) ItemModel.getRootItem().getCachedRoot()
							.getElement(), (FavoritesElement) this.getElement(),
					elemKeys, childKeys2);

			transaction.enlist();
			return transaction;
		} catch (ElementException e) {
			// The localized message is attached so the failure can be shown to the user.
			throw new ItemEmptyException(e, Messages
					.getString("MFavorites.1"));
		}
	}

	@Override
	public void onElementEvent(Element element, EEventType type, Object data) {
		this.handleEvent((FavoritesElement) element, type, data);
	}
}
