/*
 * Single shared model that turns paths, keys, elements and links into item objects, backed by one
 * ItemCache. Path lookups go through resolveItem, which maps context paths to absolute ones, fills
 * the cache on a miss and converts element failures into ItemEmptyException. Key lookups reuse a
 * cached item or create one under the cache's lock. Folder and link notifications only refresh
 * items already cached.
 */
package com.lanladex.service.model;

import services.ServiceLocator;

import action.ElementAction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NoMatchFoundElementException;
import com.lanladex.service.misc.UserInfoItem;
import com.lanladex.service.model.cache.CacheEventListener;
import com.lanladex.service.model.cache.ItemCache;
import com.lanladex.service.model.cache.OwnerKeyChecker;
import com.lanladex.service.model.item.obtained.AccessControl;
import com.lanladex.service.model.item.obtained.BaseItem;
import com.lanladex.service.model.item.obtained.ObtainedItem;
import com.lanladex.service.model.item.obtained.RootItem;
import com.lanladex.service.model.item.obtained.UserItem;

import application.ClientApplication;
import queue.SharedQueue;


import meta.element.MetaElement;

import app.element.Element;
import app.element.FolderElement2;
import com.lanladex.common.domain.OwnedPayloadRecord;

public class ItemModel {
	/**
	 * Built when the class loads, so the constructor, including its enqueueing of a UserInfoItem
	 * page, runs once.
	 */
	private static final ItemModel instance = new ItemModel();

	private ItemCache elementCache;
	private CacheEventListener keyCache;
	public static AccessControl rootItem;
	
	private ItemModel() {
		elementCache= new ItemCache();
		// The key cache listener is bound to this model's element cache, so the cache has to be
		// created first.
		keyCache = new CacheEventListener(elementCache);
		
		SharedQueue.getInstance().enqueue(new UserInfoItem());
	}
	
	public static RootItem getRootItem() {
		return getElementCache().getRootItem();
	}

	public static ItemModel getInstance() {
		return instance;
	}
	
	public static ItemCache getElementCache() {
		return getInstance().elementCache;
	}
	
	public static CacheEventListener getKeyCache() {
		return getInstance().keyCache;
	}
	
	/**
	 * Full lookup with cache refresh and one certificate retry; a malformed name fails with
	 * InvalidFileNameException before any lookup.
	 */
	public BaseItem getItemByName(String name) throws InvalidFileNameException, ItemEmptyException {
		return resolveItem(new FilePath(name), true, true);
	}
	
	// returns the alternative item instead of failing when allowAlternative is set
	public BaseItem getItemByPath(FilePath path, boolean allowAlternative) throws ItemEmptyException {
		// No certificate retry here. The subclass catch has to stay ahead of the general one, or
		// the alternative is never reached.
		try {
			return resolveItem(path, true, false);
		} catch (ItemEmptyWithAlternativeException e) {
			if (allowAlternative)
				return e.getAlternative();
			else
				throw e;
		} catch (ItemEmptyException e) {
			throw e;
		}
	}
	
	public BaseItem resolveItem (FilePath path, boolean refresh, boolean shouldRetryCert) throws ItemEmptyException {
		try {
			// the lookup may throw TaskAbortedException without declaring it
			if (false)
				throw (TaskAbortedException) null;
			
			if ((path == null) || path.isRoot())
				return ItemModel.getRootItem();
			
			// From here on, path is absolute, and the retry further down passes this mapped path
			// back in.
			path = ESearchContext.toAbsolutePath(getRootItem(), path);
			
			// Mapping can empty a path: [myfriends] alone loses its only name and ends here.
			if (path.size() == 0)
				throw new ItemEmptyException();
			
			BaseItem item = elementCache.getItem(path);
			// On a miss, the element is fetched, converted and stored under the absolute path, so
			// the next lookup for that path is served from the cache.
			if (item == null) {
				Element e = ServiceLocator.getInstance().findElement(path, refresh, null);
				item = getItemFromElement(e);
				elementCache.putItem(path, item);
			}
			
			// Read-only items are treated as trashed and reported as empty.
			if (item.isReadOnly())
				throw new ItemEmptyException("Item is in trash");
			
			return item;
			
		} catch (NoMatchFoundElementException e) {
			// A no-match that a login might fix is retried once when the owner key is present or
			// the network is offline; shouldRetryCert is off on that retry, so it cannot recurse
			// again.
			if (shouldRetryCert && e.isLoginOrPasswordMightHelp()) {
				OwnerKeyChecker checker = new OwnerKeyChecker(e.getOwner(), path);
				if (checker.isKeyAvailable() || !ClientApplication.getNetworkHandler().isOnline()) {
					ClientApplication.notifyCacheChange(checker);
					return resolveItem(path, refresh, false);
				}
			}
			
			// The exception's element, when present and not deleted, becomes the alternative the
			// caller may show.
			Element parent = (Element)e.getElement();
			if ((parent != null) && !parent.isDeleted()){
				BaseItem alternative = getItemFromElement(parent);
				throw new ItemEmptyWithAlternativeException(e, alternative);
			}

			throw new ItemEmptyException(e);
		} catch (ElementException e) {
			// Other element failures and aborted lookups keep their cause, so doesNotExist and
			// isAccessProblem can classify them.
			throw new ItemEmptyException(e);
		} catch (TaskAbortedException e) {
			throw new ItemEmptyException(e);
		}
	}

	/**
	 * @return ObtainedItem Object from cache, or new ObtainedItem instance.
	 */
	public ObtainedItem getItemInfo(ElementKey key) {
		synchronized(elementCache) {
			ObtainedItem item = elementCache.getItemByKey(key);
			if (item == null)
				item = ObtainedItem.create(key);
			
			return item;
		}
	}

	public BaseItem getItemFromElement(Element elem) {
		synchronized(elementCache) {
			// A cached item is returned without being given elem; only a newly created item
			// receives it through onElementAvailable.
			BaseItem item = (BaseItem) elementCache.getItemByKey(elem.getKey());
			if (item == null) {
				item = (BaseItem) ObtainedItem.create(elem.getKey());
				item.onElementAvailable(elem);
			}
			
			return item;
		}
	}

	public BaseItem getItemFromNode(ElementLink node) {
		synchronized(elementCache) {
			BaseItem item = (BaseItem) elementCache.getItemByKey(node.getTargetKey());
			if (item == null)
				item = (BaseItem) ObtainedItem.create(node.getTargetKey());
			
			// Unlike getItemFromElement, the link update is applied to cached and new items alike.
			item.onLinkUpdate(node);
			
			return item;
		}
	}

	public ObtainedItem getItemInfoByKeyKey(KeyKey elemLocator) {
		return getItemInfoWithDetail(null, elemLocator.user, elemLocator.elem);
	}
	
	public ObtainedItem getItemInfoByKeys(ElementKey ownerKey, ElementKey elemKey) {
		return getItemInfoWithDetail(null, ownerKey, elemKey);
	}

	public ObtainedItem getItemInfoForElement(Element elem, ElementKey key) {
		// The element is passed on only while it is readable now; otherwise the item gets a null
		// action and only the owner key from getKeyFor.
		return getItemInfoWithDetail(elem.isReadableNow() ? elem : null, elem.getKeyFor(key), key);
	}
	
	/**
	 * Shared by the key and element variants: reuses or creates the item by element key, then
	 * applies the action and owner key while the cache lock is held.
	 */
	private ObtainedItem getItemInfoWithDetail(ElementAction elem, ElementKey ownerKey, ElementKey elemKey) {
		synchronized(elementCache) {
			ObtainedItem item = elementCache.getItemByKey(elemKey);
			if (item == null)
				item = ObtainedItem.create(elemKey);
			
			item.applyAction(elem, ownerKey);
			
			return item;
		}
	}

	/**
	 * Goes through loadItemInfo, so a cached item is refreshed rather than merely returned.
	 */
	public ObtainedItem getItemInfoCached(KeyKey keyKey) {
		return loadItemInfo(keyKey.user, keyKey.elem);
	}
	
	/**
	 * Loads meta only on a cache miss and refreshes a cached item instead.
	 */
	public ObtainedItem loadItemInfo(ElementKey ownerKey, ElementKey itemKey) {
		try {
			synchronized(elementCache) {
				ObtainedItem item = elementCache.getItemByKey(itemKey);
				// A miss reads meta from the service's element cache by owner and item key; any
				// ElementException becomes ItemEmptyException.
				if (item == null) {
					try {
						// the meta store may throw ElementException without declaring it
						if (false)
							throw (ElementException) null;
						MetaElement elem = ServiceLocator.getElementCache().getByKeys(ownerKey, itemKey);
						item = ObtainedItem.create(itemKey);
						item.onElementAvailable(elem);
					} catch (ElementException e) {
						throw new ItemEmptyException(e);
					}
				} else 
					item.refresh();
				
				return item;
			}
		} catch (Throwable t) {
			// passes the exception on unchanged
			throw ItemModel.<RuntimeException>sneakyThrow(t);
		}
	}
	
	/**
	 * Tells the item shown for a folder whose links changed to load the folder again; a folder
	 * that no cached item shows changes nothing.
	 */
	public void publish(FolderElement2 folder, OwnedPayloadRecord[] removed, OwnedPayloadRecord[] added) {
		refreshCached(folder.getKey());
	}

	/**
	 * Links were taken out of the folder: its item loads the folder again.
	 */
	public void linksRemoved(FolderElement2 folder, ElementLink[] removed) {
		refreshCached(folder.getKey());
	}

	/**
	 * Links moved from one folder to another: the items of both load their folders again.
	 */
	public void onLinksMoved(FolderElement2 target, FolderElement2 source, OwnedPayloadRecord[] moved) {
		refreshCached(target.getKey());
		refreshCached(source.getKey());
	}

	/**
	 * The links of the folder were updated: its item loads the folder again.
	 */
	public void updateLinks(FolderElement2 parent, ElementLink[] links) {
		refreshCached(parent.getKey());
	}

	/**
	 * The relation to the linked element was settled: its item loads the element again.
	 */
	public void releaseLink(ElementLink link) {
		refreshCached(link.getTargetKey());
	}

	/**
	 * The lock covers only the lookup, and refresh runs after it is released, so other cache users
	 * are not blocked while the refresh works.
	 */
	private void refreshCached(ElementKey key) {
		ObtainedItem item;
		synchronized(elementCache) {
			item = elementCache.getItemByKey(key);
		}
		if (item != null)
			item.refresh();
	}

	public static UserItem getCurrentUserInfo() {
		return getRootItem().getUserItem();
	}

	/**
	 * The cast to T is erased, so thrown leaves unchanged. With T inferred as RuntimeException,
	 * the compiler asks for no throws clause. The return type lets callers write throw, so the
	 * compiler sees the block end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
