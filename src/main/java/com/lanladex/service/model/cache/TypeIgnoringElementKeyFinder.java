/*
 * Probe key for ItemCache.getItemById: it equals any ElementKey with the same id and origin,
 * whatever the element type.
 */
package com.lanladex.service.model.cache;

import com.lanladex.common.domain.ElementKey;

public class TypeIgnoringElementKeyFinder extends ElementKey {
	private static final long serialVersionUID = 1;

	public TypeIgnoringElementKeyFinder(long id) {
		super(id);
	}

	@Override
	public boolean equals(Object other) {
		ElementKey o = (ElementKey) other;
		if ((getId() == o.getId()) && getOrigin().equals(o.getOrigin())) {
			return true;
		}
		return false;
	}
}
