/*
 * Named, ordered list of item wrappers with selectable and visible flags and an optional view.
 * addItem chooses how to add by whether the new wrapper is selectable, meaning its owner is a
 * NotificationKey whose element is enabled.
 */
package com.lanladex.service.model.container;

import com.lanladex.common.facade.EView;

import notifications.keys.NotificationKey;
import wrappers.ItemWrapper;

import java.util.ArrayList;
import java.util.Iterator;

public class ContainerBase {
	private String name;

	private EView view;

	private ArrayList items;

	private boolean selectable;
	private boolean visible = true;


	public ContainerBase(String name) {
		// Starts with an empty list, selectable and visible.
		this(name, new ArrayList(), true);
	}

	public ContainerBase(String name, ArrayList items, boolean selectable) {
		this(name, items, selectable, true);
	}

	public ContainerBase(String name, ArrayList items, boolean selectable, boolean visible) {
		super();
		this.items = items;
		this.name = name;
		this.selectable = selectable;
		this.visible = visible;
	}

	public ContainerBase(String name, ArrayList items, boolean selectable, EView view) {
		this(name, items, selectable);
		this.view = view;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}
	public String getTitle() {
		return name;
	}


	public void addItem(ItemWrapper na) {
		if (isSelectable(na)) {
			boolean toAdd = true;
			for (Iterator it = items.iterator(); it.hasNext();) {
				ItemWrapper ia = (ItemWrapper) it.next();
				// A selectable wrapper is skipped when a selectable wrapper with an equal owner
				// key is already present, so addItem never adds a second wrapper for the same
				// enabled key.
				if (isSelectable(ia) && ((NotificationKey) na.getOwner()).equals((NotificationKey) ia.getOwner())) {
					//ignore it, already selectabled
					toAdd = false;
					break;
				}
			}
			if (toAdd) {
				items.add(na);
			}
		} else {
			if (!items.contains(na)) {
				// replace the list with an extended copy instead of changing it in place
				ArrayList copy = (ArrayList) items.clone();
				copy.add(na);
				setItems(copy);
			}
		}
	}

	private boolean isSelectable(ItemWrapper na) {
		if (!(na.getOwner() instanceof NotificationKey)) {
			return false;
		}
		if (!((NotificationKey) na.getOwner()).getElement().isEnabled()) {
			return false;
		}
		return true;
	}
}
