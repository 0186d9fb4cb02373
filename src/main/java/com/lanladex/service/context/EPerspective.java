package com.lanladex.service.context;

import app.context.FriendsContext;
import app.context.GroupsContext;
import app.context.MyFilesContext;
import app.context.WorldContext;
import app.notification.NotificationContext;
import app.search2.LocalSearchContext;
import app.search2.WorldSearchContext;
import wrappers.ItemWrapper;
import wrappers.KeyWrapper;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.ModelException;
import com.lanladex.service.model.NotLoggedInModelException;
import com.lanladex.service.model.item.obtained.RootItem;

import java.util.Collection;

public enum EPerspective {
	MY_FILES, FRIENDS, GROUPS, WORLD, NEWS;
	
	/**
	 * Must stay in declaration order, because toString, getName and getByName index it by ordinal.
	 */
	public static final String[] NAMES={Messages.getString("EPerspective.0"),Messages.getString("EPerspective.1"),Messages.getString("EPerspective.2"),Messages.getString("EPerspective.3"),Messages.getString("EPerspective.4")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	
	public String toString()
	{
		return NAMES[this.ordinal()];
	}

	public String getName ()
	{
		return NAMES[this.ordinal()];
	}
	
	/**
	 * Fixed English names that do not depend on the localized NAMES.
	 */
	public String getName2()
	{
		if ( this == MY_FILES )
			return "my files";
		else if ( this == FRIENDS)
			return "friends";
		else if ( this == GROUPS )
			return "groups";
		else if (this == WORLD)
			return "world";
		else if (this == NEWS)
			return "notifications";
		else 
			assert false;
		return "";
	}

	/**
	 * @param type used for the world context
	 * @return the resulting context
	 */
	public BaseContext getHomeContext(byte type) throws NotLoggedInModelException {	
		BaseContext result=null;
		switch (this) {
			case MY_FILES:
				try {
					// An empty My Files item falls back to the friends context.
					result = new MyFilesContext();
				} catch (ItemEmptyException e) {
					result = new FriendsContext();
				}
				break;
			case FRIENDS:
				result=new FriendsContext();
				break;
			case GROUPS:
				result = new GroupsContext();
				break;
			case WORLD:
				result = new WorldContext(type);
				break;
			case NEWS:
				try {
					// If the notification context cannot be built, this also falls back to
					// friends.
					result=new NotificationContext();
				} catch (ModelException e) {
					result = new FriendsContext();
				}
				break;
			default:
				throw new ApplicationRuntimeException();
		}
		return result;
	}

	/**
	 * @param name
	 * @return the corresponding enum, already in sync with the model
	 */
	public static EPerspective getByName(String name) {
		// Compares against localized display names, so only names in the current locale match. Any
		// other name throws.
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) return EPerspective.values()[i];
		}
		throw new ApplicationRuntimeException();
	}
	
	/**
	 * @return the path of the item associated with this perspective
	 */
	public String getPath() {
		switch(this) {
		case MY_FILES:
			return "cloudstore.example/myfiles"; //$NON-NLS-1$
		case FRIENDS:
			return "cloudstore.example/myfriends"; //$NON-NLS-1$
		case GROUPS:
			return "cloudstore.example/mygroups"; //$NON-NLS-1$
		case WORLD:
			return "cloudstore.example/world"; //$NON-NLS-1$
		case NEWS:
			return "cloudstore.example/new"; //$NON-NLS-1$
		default:
			throw new ApplicationRuntimeException();
		}
	}
	
	/**
	 * @return the currently logged in item or one of the root items under user item
	 */
	public ItemWrapper getRootItem() {
		switch (this) {
		case MY_FILES:
			// MY_FILES is rooted at the current user's info; every other perspective uses the root
			// item.
			return new KeyWrapper(ItemModel.getCurrentUserInfo());
		case FRIENDS:
			return new KeyWrapper(ItemModel.getRootItem());
		case GROUPS:
			return new KeyWrapper(ItemModel.getRootItem());
		case WORLD:
			return new KeyWrapper(ItemModel.getRootItem());
		case NEWS:
			return new KeyWrapper(ItemModel.getRootItem());
		default:
			throw new ApplicationRuntimeException();
		}
	}

	/**
	 * @return a perspective on which the local searching is possible.
	 */
	public EPerspective getLocalSearchPerspective() {
		// Only MY_FILES, FRIENDS and GROUPS support local search; the rest search MY_FILES.
		EPerspective result=MY_FILES;
		switch (this) {
		case MY_FILES:
		case FRIENDS:
		case GROUPS:
			result=this;
			break;
		case WORLD:
		case NEWS:
			result=MY_FILES;
			break;
		}
		return result;
	}

	/**
	 * @return the localized description of this perspective
	 */
	public String getDescription() {
		// The resource key is built from the constant name, for example "EPerspective.desc.WORLD",
		// so renaming a constant also requires renaming its key.
		final String desc = Messages.getString("EPerspective.desc."+this.name()); //$NON-NLS-1$
		return desc;
	}

	/**
	 * @return the specifict list of keys in your local items for some perspectives
	 */
	public ElementKey[] getLocalSearchKeys() {
		final RootItem rootItem = ItemModel.getRootItem();
		try {
			switch (this) {
			case FRIENDS: {
				// FRIENDS searches the root children and GROUPS the root child list. If either is
				// empty, this falls through to the root's parent key, which is what all other
				// perspectives use.
				final Collection children = rootItem.getRootChildren();
				return (ElementKey[]) children.toArray(new ElementKey[children.size()]);
			}
			case GROUPS: {
				final Collection children1 = rootItem.getRootChildList();
				return (ElementKey[]) children1.toArray(new ElementKey[children1.size()]);
			}
			default:
				break;
			}
		} catch (ItemEmptyException e) {

			//do nothing: go to normal
		}
		return new ElementKey[] { rootItem.getParentKey() };
	}

	/**
	 * @param query
	 * @return a search context based on this perspective
	 */
	public BaseContext getSearchContext(String query,byte type) throws NotLoggedInModelException {
		switch (this) {
		case MY_FILES:
		case FRIENDS:
		case GROUPS:
			return new LocalSearchContext(query,this,type);
		case WORLD:
			return WorldSearchContext.create(type, new int[7], query);
		case NEWS:
		default:
			// NEWS has no search of its own and searches FRIENDS instead.
			return new LocalSearchContext(query,FRIENDS,type);
		}
	}

	/**
	 * determines whether or not the specific perspective is safe to time travel on
	 * @return true if we safely can time travel on the perspective, false otherwise
	 */
	public boolean supportsTimeTravel() {
		// Only MY_FILES and GROUPS allow time travel.
		return (this == MY_FILES || this == GROUPS);
	}
}
