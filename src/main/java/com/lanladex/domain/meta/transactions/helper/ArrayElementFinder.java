/*
 * Looks up a meta element by its group key pair in a fixed array of elements.
 */
package com.lanladex.domain.meta.transactions.helper;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementIsNotInCacheElementException;
import lombok.SneakyThrows;
import meta.element.MetaElement;

public class ArrayElementFinder extends AbstractElementProvider {
	private MetaElement[] elements;
	

	public ArrayElementFinder(MetaElement[] elements) {
		this.elements = elements;
	}

	@Override
	@SneakyThrows
	public MetaElement findElement(KeyKey gkp) {
		for (MetaElement element : elements) {
			if (element.getGroupKeyPair().equals(gkp))
				return element;
		}
		throw new ElementIsNotInCacheElementException(gkp);
	}

}
