/*
 * Tells whether a given access policy grants access to a file path; a missing policy counts as no
 * access.
 */
package com.lanladex.service.model.cache;

import app.element.ElementAccessPolicy;

import com.lanladex.common.domain.FilePath;

public class OwnerKeyChecker {

	private ElementAccessPolicy owner;
	private FilePath key;

	public OwnerKeyChecker(ElementAccessPolicy owner, FilePath key) {
		this.owner = owner;
		this.key = key;
	}

	public boolean isKeyAvailable() {
		if ((owner != null) && owner.checkAccess(key)) {
			return true;
		}

		return false;
	}
}
