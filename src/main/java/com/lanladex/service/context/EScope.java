/*
 * Enumerates the application's browsing scopes and maps each one to its perspective, its trash
 * scope and a newly created context. Scopes are also looked up by ordinal, so the declaration
 * order is part of the contract. The boolean helpers group scopes for home pages, searches, ads
 * and filter messages. Several of these helpers build on getPerspective, which has a case for
 * every constant.
 */
package com.lanladex.service.context;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.service.model.NotLoggedInModelException;

import app.context.FriendsContext;
import app.context.GroupsContext;
import app.context.MyFilesContext;
import app.context.WorldContext;
import app.notification.NotificationContext;
import app.search2.LocalSearchContext;
import app.search2.WorldSearchContext;
import app.search2.WorldSearchGroupContext;
import app.search2.WorldSearchUserContext;
import itemcontext.MostRecentItemContext;
import itemcontext.TopItemContext;
import itemcontext.WorldHomeContext;
import tagcloud.TagCloudContext;

public enum EScope {

	// the order defines the ordinals resolved by get(int)
	MY_FILES_HOME, MY_FILES_FOLDER, MY_FILES_SEARCH, MY_FILES_TRASH,
	FRIENDS_HOME, FRIENDS_USER, FRIENDS_FOLDER, FRIENDS_SEARCH,
	GROUPS_HOME, GROUPS_GROUP, GROUPS_GROUP_ADMIN, GROUPS_FOLDER, GROUPS_TRASH, GROUPS_SEARCH,
	WORLD_HOME, WORLD_SEARCH, WORLD_USER, WORLD_FOLDER, WORLD_GROUP, WORLD_TOP, WORLD_RECENT, WORLD_FEATURED, WORLD_PEARLS, WORLD_TAG_CLOUD, WORLD_SPAM,
	NOTIFICATION_HOME, GROUPS_GROUP_MEMBERS, WORLD_GROUP_MEMBERS, MY_FILES_RECENT, FRIEND_RECENT, MY_GROUP_RECENT, WORLD_USER_RECENT, WORLD_GROUP_RECENT, WORLD_TRASH, USAGE;	
	
	public static EScope get(int ordinal)
	{
		// An ordinal outside the declared range throws ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
		
	public EScope getBinScope()
	{
		// Only My Files and Groups have their own trash. Friends, World and News all fall back to
		// WORLD_TRASH, so FRIENDS_USER yields WORLD_TRASH.
		switch (getPerspective())
		{
		case MY_FILES:
			return EScope.MY_FILES_TRASH;
			case GROUPS:
			return EScope.GROUPS_TRASH;
			default:
			return EScope.WORLD_TRASH;
		}
	}
	
	
	public EPerspective getPerspective()
	{
		switch (this)
		{
		case MY_FILES_HOME:
		case MY_FILES_FOLDER:
		case MY_FILES_SEARCH:
		case MY_FILES_TRASH:
		case MY_FILES_RECENT:
		case USAGE:
			return EPerspective.MY_FILES;
		case FRIENDS_HOME:
		case FRIENDS_USER:
		case FRIENDS_FOLDER:
		case FRIENDS_SEARCH:
		case FRIEND_RECENT:
			return EPerspective.FRIENDS;
		case GROUPS_HOME:
		case GROUPS_GROUP:
		case GROUPS_GROUP_ADMIN:
		case GROUPS_FOLDER:
		case GROUPS_TRASH:
		case GROUPS_SEARCH:
		case GROUPS_GROUP_MEMBERS:
		case MY_GROUP_RECENT:
			return EPerspective.GROUPS;
		case WORLD_FOLDER:
		case WORLD_HOME:
		case WORLD_SEARCH:
		case WORLD_USER:
		case WORLD_GROUP:
		case WORLD_TOP:
		case WORLD_RECENT:
		case WORLD_FEATURED:
		case WORLD_PEARLS:
		case WORLD_TAG_CLOUD:
		case WORLD_SPAM:
		case WORLD_GROUP_MEMBERS:
		case WORLD_USER_RECENT:
		case WORLD_GROUP_RECENT:
		case WORLD_TRASH:
			return EPerspective.WORLD;
		case NOTIFICATION_HOME:
			return EPerspective.NEWS;
		}
		// Reached only by a constant without a case above; every current constant has one.
		throw new ApplicationRuntimeException();
	}
	public BaseContext createContext(byte mode) throws NotLoggedInModelException
	{
		// The mode is passed on only to the search, top, recent, featured and tag cloud contexts;
		// the other contexts are built without it.
		switch (this)
		{
		case  MY_FILES_HOME:
		case  MY_FILES_FOLDER:
		case  MY_FILES_TRASH:
			return new MyFilesContext();
		case MY_FILES_SEARCH:
		case  FRIENDS_SEARCH:
		case  GROUPS_SEARCH:
			return new LocalSearchContext(getPerspective(), mode);
		case  FRIENDS_HOME:
		case  FRIENDS_USER:
		case  FRIENDS_FOLDER:
			return new FriendsContext();
		case  GROUPS_HOME:
		case  GROUPS_GROUP:
		case  GROUPS_FOLDER:
		case  GROUPS_TRASH:
		case  GROUPS_GROUP_MEMBERS:
		case  WORLD_GROUP_MEMBERS:
			return new GroupsContext();
		
		case  WORLD_HOME:
		case WORLD_FOLDER:
			return new WorldContext();
		case WORLD_SEARCH:
			return new WorldSearchContext(null, mode);
		case WORLD_USER:
			return new WorldSearchUserContext(null);
		case WORLD_GROUP:
			return new WorldSearchGroupContext(null);				
		case WORLD_TOP:			
			return new TopItemContext(mode, (short) 1);
		case WORLD_RECENT:
			return new MostRecentItemContext(mode);
		case WORLD_FEATURED:
			return new WorldHomeContext(mode);
		case WORLD_TAG_CLOUD:
			return new TagCloudContext(mode);
		case NOTIFICATION_HOME:
			return new NotificationContext();
		case WORLD_SPAM:
		// Besides WORLD_SPAM, every constant without a case here also throws, for example
		// GROUPS_GROUP_ADMIN, WORLD_PEARLS, WORLD_TRASH, USAGE and the recent scopes.
		default:
			throw new ApplicationRuntimeException();
		
		}
	}

	public String getName() {
		
		// MY_FILES_HOME becomes "my files home".
		return name().replace('_', ' ').toLowerCase();
	}

    public boolean isWorldOverviewScope()
    {
        // WORLD_USER, WORLD_FOLDER, WORLD_TRASH, the world member scope and the world recent
        // scopes are not overview scopes.
        return this == WORLD_FEATURED || this==WORLD_GROUP || this == WORLD_HOME || this==WORLD_PEARLS || this==WORLD_RECENT || this==WORLD_SEARCH || this==WORLD_SPAM || this==WORLD_TAG_CLOUD || this==WORLD_TOP;    
    }
    
	public boolean isAdsScope()
	{
		// Every World scope qualifies through its perspective. MY_FILES_SEARCH, FRIENDS_SEARCH and
		// GROUPS_SEARCH qualify through isSearchScope.
		return getPerspective() == EPerspective.WORLD || this == EScope.NOTIFICATION_HOME ||  
				this == EScope.FRIENDS_FOLDER  || this == EScope.GROUPS_FOLDER || isSearchScope();		
	}	
	
	public boolean isHomeScope() {
		
		return this == MY_FILES_HOME || this == FRIENDS_HOME || this == GROUPS_HOME || this == WORLD_HOME || this == NOTIFICATION_HOME;
	}
	
	public boolean isSearchScope()
	{
		return this == MY_FILES_SEARCH || this == FRIENDS_SEARCH || this == GROUPS_SEARCH || this == WORLD_SEARCH ;
	}



	public boolean hasFilterMessages() {
		// Unlike isFamilyFilterMessageAllowed, this still returns true for WORLD_PEARLS and
		// WORLD_TAG_CLOUD.
		return !(this == WORLD_FEATURED || this == WORLD_HOME || this == WORLD_RECENT || this == WORLD_TOP);
	}
	public boolean isFamilyFilterMessageAllowed() {
	    
		// Constants missing from this switch fall through to true.
		switch (this) {
    		case WORLD_HOME:
    		case WORLD_TOP:
    		case WORLD_RECENT:
    		case WORLD_FEATURED:    		    
    		case WORLD_PEARLS:
    		case WORLD_TAG_CLOUD:    
    		    return false;
    		    
		}
		return true;
	}

}
