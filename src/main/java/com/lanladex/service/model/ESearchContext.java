/*
 * Top-level contexts of a file path, with rules that map a context path onto an absolute one and
 * give each context a stable numeric id. A path's first name is matched only against MY_FILES,
 * MY_FRIENDS and MY_GROUPS. WORLD, like any other name, therefore resolves to UNDEFINED.
 */
package com.lanladex.service.model;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.service.model.item.obtained.RootItem;

public enum ESearchContext {
	ROOT(NodeName.ROOT.getName()),
	MY_FILES("myfiles"),
	MY_FRIENDS("myfriends"),
	MY_GROUPS("mygroups"),
	WORLD("world"),
	UNDEFINED("undefined");
	
	public static final int ROOT_ID = -1;

	private FileName identifier;
	
	/**
	 * ROOT reuses the NodeName.ROOT instance; other identifiers are built as FileName, and a
	 * rejected name makes enum initialisation fail with ApplicationRuntimeException.
	 */
	private ESearchContext(String identifier) {
		try {
			if (identifier.equals(NodeName.ROOT.getName()))
				this.identifier = NodeName.ROOT;
			else
				this.identifier = new FileName(identifier);
		} catch (InvalidFileNameException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
	
	public FileName getIdentifier() {
		return identifier;
	}
	
	public static ESearchContext[] getListingStates() {
		return new ESearchContext[] { MY_FILES, MY_FRIENDS, MY_GROUPS };
	}
	
	/**
	 * Example: [myfiles, docs] becomes [user name data, docs] and [myfriends, bob, x] becomes
	 * [bob, x]; root and unrecognised paths come back as given.
	 */
	public static FilePath toAbsolutePath(RootItem root, FilePath path) {
		if (path.isRoot())
			return path;
		
		ESearchContext context = findContext(path);
		switch (context) {
		case MY_FILES: {
			FilePath result = path.clone();
			result.replaceFirst(root.getUserItem().getNameData());
			return result;
		}
		case MY_FRIENDS:
		case MY_GROUPS: {
			FilePath result = path.clone();
			result.removeFirst();
			return result;
		}
		default:
			return path;
		}
	}
	
	/**
	 * Only one-name paths map to a context: [mygroups] gives MY_GROUPS, while [mygroups, team]
	 * gives UNDEFINED.
	 */
	public static ESearchContext find(FilePath path) {
		if (path.isRoot())
			return ROOT;
		if (path.size() == 1)
			return findContext(path);
		else
			return ESearchContext.UNDEFINED;
			
	}
	
	private static ESearchContext findContext(FilePath path) {
		FileName identifier = path.getFirstName();
		for (ESearchContext state : ESearchContext.getListingStates()) 
			if (identifier.equals(state.getIdentifier()))
				return state;
		
		return ESearchContext.UNDEFINED;
	}
	
	public int getId(ElementKey key) {
		assert(key != null);
		if (this == ESearchContext.UNDEFINED)
			return key.hashCode();
		else
			return getId();
	}
	
	/**
	 * For UNDEFINED the id is the hash of the resolved item's key, looked up without alternatives,
	 * so a missing item raises ItemEmptyException.
	 */
	public int getId(FilePath path) throws ItemEmptyException {
		if (this == ESearchContext.UNDEFINED)
			return ItemModel.getInstance().getItemByPath(path, false).getKey().hashCode();
		else
			return getId();
	}

	/**
	 * Non-root ids are the hash of the constant's name, which String.hashCode keeps stable across
	 * runs.
	 */
	public int getId() {
		switch (this) {
		case ROOT :
			return ROOT_ID;
		default : 
			return name().hashCode();
		}
	}
}
