/*
 * Dependency resolver that finds the type-27 child of a root and creates one when it is absent.
 * collectDependencies records the first type-27 key it meets in an access list.
 * getOrCreateIdentity then either loads that element from the transaction context or builds a new
 * Trash under the root folder, so the traversal must run before it.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import app.transaction.DependencyResolver;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import meta.element.MetaElement;
import app.element.Element;
import app.element.FolderElement2;
import app.element.Trash;

import java.util.ArrayList;
import java.util.Collection;

public class IdentityTargetFinder extends DependencyResolver {
	ElementKey identityKey;
	
	public IdentityTargetFinder() {
	}
	
	@Override
	public Collection collectDependencies(MetaElement element, boolean root) {
		ArrayList result=new ArrayList();
		// The root contributes only its subscriber. Non-root elements are searched for a type-27
		// key until one has been found, after which they contribute nothing.
		if (root)
			result.add(element.getSubscriber());
		else if (identityKey==null) {
			identityKey=((Element)element).getAccessList().getKeyOfType((byte) 27);
			if (identityKey!=null) {
				result.add(identityKey);
			}
		}
		return result;
	}

	@Override
	public boolean shouldSkip(MetaElement element) {
		// Skips identity-typed elements when they have no type-27 child, always skips type-27
		// elements, and skips nothing else.
		if (element.getKey().isIdentityType())
			return lacksIdentityChild(element);
		else if (element.getKey().getElementType()==27)
			return true;
		else
			return false;
	}
	
	public boolean lacksIdentityChild(MetaElement element) {
		return !((Element)element).getAccessList().containsType((byte) 27);
	}

	public Trash getOrCreateIdentity(ElementKey root, TransactionElements ctx) {
		if (identityKey==null) {
			try {
				// Adds the new Trash to the context and its key to the root folder's access list,
				// so later lookups by root and key can find it.
				FolderElement2 rootFolder = (FolderElement2) ctx.findElement(new KeyKey(root));
				Trash trash=new Trash(rootFolder, ctx);
				ctx.addElement(trash);
				rootFolder.getAccessList().addKey(trash.getKey());
				return trash;
			} catch (InvalidFileNameException e) {
				throw new ApplicationRuntimeException(e);
			}
		} else {
			return (Trash) ctx.findElement(new KeyKey(root,identityKey));
		}
	}
}
