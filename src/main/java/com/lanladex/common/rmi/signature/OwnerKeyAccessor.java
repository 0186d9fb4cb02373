/*
 * Key accessor holding one fixed key and reporting owner scope for every element key it is asked
 * about.
 */
package com.lanladex.common.rmi.signature;

import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;

public class OwnerKeyAccessor implements KeyAccessor {

	private ElementKey key;

	public OwnerKeyAccessor(ElementKey key) {
		this.key = key;
	}
	
	@Override
	public ElementKey getKey() {
		return key;
	}

	@Override
	public EWriteAccessScope writeAccessScope(ElementKey key) {
		return EWriteAccessScope.OWNER;
	}
}
