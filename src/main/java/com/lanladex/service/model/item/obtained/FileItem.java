/*
 * File item that keeps a lazily built content stream cache next to its FileElement. Content and
 * general events update the cache's validity, and getOrCreateContentCache rebuilds the cache when
 * it is missing or invalid. Access checks first ask whether the element needs a refresh and
 * otherwise fall back to the cache's published flag, queueing an upload when a contents check is
 * required and writing is allowed.
 */
package com.lanladex.service.model.item.obtained;

import app.element.Element;
import app.element.FileElement;
import chunk.Chunk;
import transactions.LocalFileTask;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.ContentsCheckNeededException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.service.model.ItemEmptyException;
import services.ServiceLocator;

public class FileItem extends BaseItem {

	/**
	 * Written under this instance's lock in onEvent and getOrCreateContentCache; may be null or
	 * stale.
	 */
	private ObtainedItemStream contentCache;

	public FileItem(ElementKey key) {
		super(key);
		assert (key.getElementType() == 18);
	}

	public void onEvent(FileElement file, EEventType event, Object subject) {

		if (event == EEventType.CONTENT_CHANGED || event == EEventType.GENERAL) {
			synchronized (this) {
				if (contentCache != null)
					contentCache.updateValidity(file);
			}
		}
		super.onElementEvent(file, event, subject);
	}

	public void submitContentUpdate(Chunk file, boolean move, boolean metaOnly) {
		try {
			// the call below may throw ElementException without declaring it
			if (false)
				throw (ElementException) null;
			// Listeners hear about the change before the local file task is queued; without
			// EDIT_ELEMENT rights only the notification happens.
			super.onElementEvent((FileElement) getElement(), EEventType.CONTENT_CHANGED, null);

			if (((FileElement) getElement()).getWriteAccessScope().can(EWriteAccessType.EDIT_ELEMENT))
				new LocalFileTask(getKeyKey(), file, move, metaOnly).enlist();
		} catch (ItemEmptyException ex) {
		} catch (ElementException ex) {
		}
	}

	public ObtainedItemStream getContentCache() {
		return contentCache;
	}

	public synchronized ObtainedItemStream getOrCreateContentCache() throws ItemEmptyException {
		if (contentCache == null || !contentCache.isValid()) {
			contentCache = ObtainedItemStream.create((FileElement) getElement(), true);
		}
		return contentCache;
	}

	private boolean tryContentCheck() throws ItemEmptyException {
		try {
			return ((FileElement) getElement()).needsRefresh();
		} catch (ContentsCheckNeededException e1) {
			// When a contents check is needed, an upload is queued if writing is allowed, and the
			// item is reported as not needing a refresh.
			try {
				if (can(EWriteAccessType.WRITE))
					ServiceLocator.getSession().getTransactionHelper().queueUpload((FileElement) getElement());
			} catch (NotLoggedInException e) {
			}
			return false;
		}
	}

	@Override
	public boolean isAllowedNow() throws ItemEmptyException {

		if (tryContentCheck())
			return true;
		else
			return getOrCreateContentCache().isPublished();
	}

	@Override
	public boolean isAllowed() throws ItemEmptyException {
		return isAllowedNow();
	}

	@Override
	public long getSize() {
		ObtainedItemStream cache = getContentCache();
		// Prefers the cache length once a cache exists, else the size recorded on the element.
		return cache == null ? ((FileElement) getElement()).getSize() : cache.length();
	}

	public HashKey getContentHash() throws ItemEmptyException {
		try {
			return ((FileElement) getElement()).getMeta(true).getAccess().getHashKey();
		} catch (ElementException e) {
			throw new ItemEmptyException(e);
		}
	}

	@Override
	public void onElementEvent(Element element, EEventType eventType, Object subject) {
		onEvent((FileElement) element, eventType, subject);
	}
}
