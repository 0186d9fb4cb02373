/*
 * Element provider that asks its resolvers in order and returns the first element found. When
 * every resolver fails, it rethrows the last resolver's ElementException.
 */
package com.lanladex.domain.meta.transactions.helper;

import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.common.domain.KeyKey;
import fetch.ElementResolver;
import lombok.SneakyThrows;
import meta.element.MetaElement;

public class FallbackElementFinder extends AbstractElementProvider {
	private ElementResolver[] finders;

	public FallbackElementFinder(ElementResolver... direct) {
		this.finders = direct;
	}

	@Override
	@SneakyThrows
	public MetaElement findElement(KeyKey key) {
		// With no resolvers nothing is caught, so lastError stays null and throwing it raises a
		// NullPointerException instead.
		ElementException lastError = null;
		for (ElementResolver finder : finders) {
			try {
				// the calls below throw ElementException without declaring it
				if (false) {
					throw (ElementException) null;
				}
				return finder.findElement(key);
			} catch (ElementException e) {
				lastError = e;
			}
		}
		throw lastError;
	}
}
