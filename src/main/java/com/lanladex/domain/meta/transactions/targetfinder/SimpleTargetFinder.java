/*
 * Resolver that follows every group key of each element, skips no element and fails on the first
 * element error.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import app.transaction.DependencyResolver;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;

import java.util.Collection;

public class SimpleTargetFinder extends DependencyResolver {
	public SimpleTargetFinder() {
	}
	
	@Override
	public Collection collectDependencies(MetaElement element, boolean root)
	{
		// Root and non-root elements are treated the same way.
		return element.getGroupKeyList();
	}
	
	@Override
	public void propagateError(ElementException exception) throws ElementException
	{
		throw exception;
	}

	@Override
	public boolean shouldSkip(MetaElement element) {
		return false;
	}
}
