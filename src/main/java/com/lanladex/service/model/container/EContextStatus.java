/*
 * Status tags for context lists; isAtTop separates the top-level statuses from VLC.
 */
package com.lanladex.service.model.container;

public enum EContextStatus {
	VLC,

	FRIENDS_HOME2,

	GROUPS_HOME, NO_FILES_USER, NO_FILES_FRIEND, POSTED_GROUP_ROOT, POSTED_GROUP_ITEMS, UNKNOWN_GROUP, UNKNOWN_GROUP_FOLDER
	, OWN_FOLDER, UNKNOWN_FRIEND
	, JOINED_GROUP_WITH_INVITE_AND_ADD_RIGHTS, MYSELF
	, GROUP_FOLDER_WITH_WRITE_ACCESS
	, BACKUP_FOLDER, BACKUP_BASE_FOLDER;

	public boolean isAtTop() {
		switch (this) {
			case FRIENDS_HOME2:
			case GROUPS_HOME:
			case NO_FILES_USER:
			case NO_FILES_FRIEND:
			case POSTED_GROUP_ROOT:
			case POSTED_GROUP_ITEMS:
			case UNKNOWN_GROUP:
			case UNKNOWN_GROUP_FOLDER:
			case OWN_FOLDER:
			case UNKNOWN_FRIEND:
			case JOINED_GROUP_WITH_INVITE_AND_ADD_RIGHTS:
			case MYSELF:
			case GROUP_FOLDER_WITH_WRITE_ACCESS:
			case BACKUP_FOLDER:
			case BACKUP_BASE_FOLDER:
				return true;
			// Every constant except VLC is listed above, so only VLC, and any constant added later
			// without a case here, yields false.
			default:
				return false;
		}
	}

}
