/*
 * Folder item whose write scope is fixed to READER, whatever the underlying folder element allows.
 */
package com.lanladex.service.model.item.obtained;

import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;

public class ReaderFolderItem extends FolderItem2 {

	public ReaderFolderItem(ElementKey key) {
		super(key);
	}

	@Override
	public EWriteAccessScope getWriteScope() {
		return EWriteAccessScope.READER;
	}

}
