/*
 * Paged container for a world home, titled from a message resource and showing 30 entries per
 * page. At construction the category byte selects a fixed key pair, and the item found for that
 * pair is kept as the home item.
 */
package com.lanladex.service.model.container;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.service.context.EScope;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.ContainerItem;

public class WorldHomeContext extends PagedContainer {

	private ContainerItem homeItem;

	public WorldHomeContext(EScope scope, byte enumType) throws ItemEmptyException {
		super(Messages.getString("WorldHomeContext.5"), 30, scope, enumType);
		KeyKey kk = getHomeKey(enumType);
		this.homeItem = (ContainerItem) ItemModel.getInstance().getItemInfoByKeyKey(kk);
	}

	// one fixed home key per category
	private KeyKey getHomeKey(byte enumType) throws ItemEmptyException {
		// Only categories 0 to 6 have a key; any other value leaves the switch and reaches the
		// throw.
		switch (enumType) {
			case 0:
				return createKey(23621, 462, 13, 1211, 39797, 15);
			case 1:
				return createKey(23621, 462, 13, 23627, 462, 15);
			case 2:
				return createKey(23621, 462, 13, 23629, 462, 15);
			case 3:
				return createKey(23621, 462, 13, 23633, 462, 15);
			case 4:
				return createKey(23621, 462, 13, 23643, 462, 15);
			case 5:
				return createKey(23621, 462, 13, 23645, 462, 15);
			case 6:
				return createKey(23621, 462, 13, 23647, 462, 15);
			default:
				;
		}

		// The exception leaves the constructor, so no context is built for an unknown category.
		throw new ItemEmptyException();
	}

	private KeyKey createKey(int id1, int origin1, int type1, int id2, int origin2, int type2) {
		// Each type value is narrowed to a byte for its ElementKey.
		return new KeyKey(new ElementKey(id1, origin1, (byte) type1), new ElementKey(id2, origin2, (byte) type2));
	}

	@Override
	public int getPageSize() {
		// Always 30, matching the page size passed to the superclass.
		return 30;
	}
}
