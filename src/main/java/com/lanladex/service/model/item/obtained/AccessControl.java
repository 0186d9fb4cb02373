package com.lanladex.service.model.item.obtained;

import app.access.AccessEntry;
import app.sharing.ShareEntry;
import services.ServiceLocator;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import cipher.UserPassword;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Per-thread visibility checks. Each thread's accessor and re-entrancy flag are held in
 * currentAccess.
 */
public class AccessControl {

	private ThreadLocal currentAccess = new ThreadLocal();

	/**
	 * Removes from the list those elements which the current accessor has no access to.
	 * 
	 * @param container
	 * @param whoCanMaybeSee
	 * @return the elements within whoCanMaybeSee which the current accessor is authorized to see.
	 */
	public ArrayList filterAccessible(ContainerItem container, ArrayList whoCanMaybeSee) {
		try {
			// An empty list or a public container returns the same list instance unchanged.
			if (whoCanMaybeSee.isEmpty())
				return whoCanMaybeSee;

			/*
			 * if the folder itself is public, then all elements in it are also
			 * visible to the world indeed.
			 */
			else if (container.isPublic()) {
				return whoCanMaybeSee;

			}
			AccessState state = (AccessState) currentAccess.get();
			// While filtering, inCheck makes requireAccess calls triggered by the lookups below
			// skip their own check.
			state.inCheck = true;
			try {
				assert (state != null);

				// If the accessor is in the container itself, every entry is visible.
				if (container.isContainedIn(state.accessor))
					return whoCanMaybeSee;

				for (Iterator iterator = whoCanMaybeSee.iterator(); iterator.hasNext();) {
					ElementKey elementKey = (ElementKey) iterator.next();

					// An entry stays if its own access entry or a share entry grants it. Both
					// lookups use the container's key.
					boolean fulfilled = hasDirectAccess(container.getKey(), elementKey, state.accessor)
							|| hasInheritedAccess(container.getKey(), elementKey, state.accessor);
					if (!fulfilled) {
						System.out.println("removing " + elementKey);
						// Removal is in place, so the caller's list is changed.
						iterator.remove();
					}
				}
			} finally {
				state.inCheck = false;

			}
			return whoCanMaybeSee;
		} catch (ItemEmptyException e) {
			e.printStackTrace();
			// A failed lookup makes nothing visible.
			return new ArrayList();
		}
	}

	private boolean hasDirectAccess(ElementKey containerKey, ElementKey sublinkKey,
			UserPassword accessor) {
		// No entry means no direct access; a public entry grants everyone.
		AccessEntry ae = ServiceLocator.getShareManager().getStateIndex(containerKey).getShare(sublinkKey);
		if (ae == null)
			return false;
		else if (ae.isPublic()) {
			return true;
		}
		try {
			ContainerItem sublink = (ContainerItem) ItemModel.getInstance().getItemInfoCached(
					new KeyKey(containerKey, sublinkKey));
			return sublink.isContainedIn(accessor);
		} catch (ItemEmptyException e) {
			return false;
		}
	}

	/**
	 * Throws if this thread has no AccessState. Inside a running check it returns without
	 * checking.
	 */
	public void requireAccess(ObtainedItem item) throws ItemEmptyException {
		AccessState state = (AccessState) currentAccess.get();
		if (state == null) {
			throw new ItemEmptyException(
					"Please call Model.getAccessControl().beginAccess(...) before accessing an item and .endAccess() after having done so.");
		} else if (!state.inCheck) {
			try {
				state.inCheck = true;

				if (!hasAccess(item, state.accessor))
					throw new ItemEmptyException("Access denied");
			} finally {
				state.inCheck = false;
			}
		}
	}

	/**
	 * Checks whether the given item may be seen with the given password.
	 * 
	 * @param item
	 * @param password
	 * @return
	 * @throws ItemEmptyException
	 */
	public boolean hasAccess(ObtainedItem item, UserPassword password) throws ItemEmptyException {
		// The listed element types skip the container checks below.
		switch (item.getKey().getElementType()) {
		case 1:
		case 11:
		case 13:
			return true;
		case 12:
			return item.getKey().isPublicGroup();
		}

		// Items that are not a BaseItem are judged by their parent; a comment is visible when its
		// file is.
		ObtainedItem o = item instanceof BaseItem ? item : item.getParentItem();
		if (o instanceof BaseItem) {
			// if you see a file, you can see its comment.
			BaseItem item2 = (BaseItem) o;
			// A file is judged by its containing folder.
			ContainerItem container = item2 instanceof ContainerItem ? (ContainerItem) item2
					: item2.getParentItem();

			if (container.isPublic())
				return true;
			else if (password != null && container.isContainedIn(password))
				return true;
			else
				return hasInheritedAccess(container.getParentKey(), container.getKey(), password);
		}

		else
			return false;
	}

	/**
	 * Checks whether the accessor is contained in one of the elements of the ShareEntry to the
	 * given ElementKey.
	 * 
	 * @param containerKey
	 * @param hostItemKey
	 * @param accessor
	 * @return
	 */
	private boolean hasInheritedAccess(ElementKey containerKey, ElementKey hostItemKey,
			UserPassword accessor) {

		ShareEntry se = ServiceLocator.getShareManager().getStateIndex(containerKey).getKeyShare(hostItemKey);
		if (se != null) {
			if (se.isWorldShared()) {
				return true;
			} else {
				// Any shared sublink containing the accessor grants access. Sublinks that fail to
				// load are skipped.
				for (Iterator iter = se.getElements().iterator(); iter.hasNext();) {
					try {
						ElementKey subKey = (ElementKey) iter.next();
						KeyKey pathKey = new KeyKey(containerKey, subKey);
						ContainerItem sublink = (ContainerItem) ItemModel.getInstance()
								.getItemInfoCached(pathKey);

						if (sublink.isContainedIn(accessor)) {
							return true;
						}
					} catch (ItemEmptyException e) {
					}
				}
			}
		}
		return false;
	}
}
