/*
 * Listener that holds a BaseItem's file path once it arrives. getPath throws until then and
 * remembers that it was asked; when onElement later delivers the path, a PATH_ARRIVED event is
 * fired on the owner only if a request came first. Errors are ignored.
 */
package com.lanladex.service.model.item.obtained;

import app.element.Element;
import listener.ElementListener;

import com.lanladex.common.domain.FilePath;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.service.model.ItemEmptyException;

final class PathHolder implements ElementListener {
	final BaseItem owner;
	private FilePath path;
	private boolean pathRequested;

	PathHolder(BaseItem owner) {
		this.owner = owner;
	}

	public synchronized FilePath getPath() throws ItemEmptyException {
		if (path == null) {
			pathRequested = true;
			throw new ItemEmptyException("Path not ready");
		}
		return path;
	}

	public synchronized void onElement(FilePath pathInfo) {
		path = pathInfo;
		if (pathRequested) {
			try {
				owner.onElementEvent((Element) owner.getElement(), EEventType.PATH_ARRIVED, pathInfo);
			} catch (ItemEmptyException e) {
			}
		}
	}

	public void onError(ElementException ex) {
	}
}
