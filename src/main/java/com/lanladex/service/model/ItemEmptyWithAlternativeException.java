/*
 * Empty-item signal that carries a substitute item. resolveItem builds it from the element a
 * failed path lookup still reached, and getItemByPath can return it instead.
 */
package com.lanladex.service.model;

import com.lanladex.domain.meta.exception.NoMatchFoundElementException;
import com.lanladex.service.model.item.obtained.BaseItem;

public class ItemEmptyWithAlternativeException extends ItemEmptyException {
	private static final long serialVersionUID = 1L;

	private BaseItem alternative;

	public ItemEmptyWithAlternativeException(NoMatchFoundElementException e, BaseItem altItem) {
		super(e);
		alternative = altItem;
	}

	public BaseItem getAlternative() {
		return alternative;
	}
}
