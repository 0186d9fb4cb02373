/*
 * Reaches one target element and then collects children of the given types. targetKey is cleared
 * once it has been used, so an instance serves a single traversal.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import app.transaction.DependencyResolver;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;
import app.element.Element;

import java.util.ArrayList;

public class SingleKeyTargetFinder extends DependencyResolver {
	protected byte[] childTypes;
	private ElementKey targetKey;
	private boolean recursive;
	private ElementKey parentKey;

	public SingleKeyTargetFinder(ElementKey targetKey, boolean recursive, byte...keyTypes) {
		assert targetKey!=null;
		this.targetKey=targetKey;
		this.childTypes=keyTypes;
		this.recursive=recursive;
	}
	
	public SingleKeyTargetFinder(ElementKey parentKey, ElementKey targetKey, boolean recursive, byte...types) {
		this(targetKey, recursive, types);
		this.parentKey=parentKey;
	}

	@Override
	public ArrayList collectDependencies(MetaElement element, boolean root) {
		// After the target has been handled, every non-root Element contributes its typed
		// children. Roots and other elements contribute none.
		if (targetKey==null)
			if (!root && element instanceof Element)
				return collectTyped((Element) element);
			else
				return null;
		
		
		if (element.getKey().equals(targetKey)) {
			targetKey=null;
			return collectTyped((Element) element);
		} else {
			// Before the target is met, recursive mode adds nothing for other elements, while
			// non-recursive mode returns the target key once. For example, from root R with target
			// T, R yields [T]; T is then reached as a non-root and yields its typed children.
			if (recursive)
				return null;
			else {
				ArrayList childKeys=new ArrayList(1);
				childKeys.add(targetKey);
				targetKey=null;
				return childKeys;
			}
		}
	}
	
	protected ArrayList collectTyped(Element element) {
		return element.getAccessList().getKeysOfTypes(childTypes);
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
