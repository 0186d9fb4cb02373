/*
 * Supplies a fixed key accessor whose identity is always ElementKey.ANONYMOUS_USER and which
 * grants no write scope for any element key.
 */
package crypto2;

import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.KeyAccessor;

class AnonymousAccessPolicy implements KeyAccessor {

	@Override
	public ElementKey getKey() {
		return ElementKey.ANONYMOUS_USER;
	}

	@Override
	public EWriteAccessScope writeAccessScope(ElementKey elementKey) {
		return EWriteAccessScope.NONE;
	}

}
