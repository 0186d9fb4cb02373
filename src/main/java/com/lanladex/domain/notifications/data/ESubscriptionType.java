/*
 * Lists the kinds of subscription and maps each to a localized label and to the action type codes
 * that can trigger it. Subscription calls matches before it compares keys.
 */
package com.lanladex.domain.notifications.data;

import com.lanladex.application.resources.Messages;

/**
 * Subscription types.
 * 
 */

public enum ESubscriptionType {

	NEW_FILE_IN_ANY_SUBFOLDER,

	NEW_COMMENT_AT_TARGET,

	NEW_COMMENT_IN_ANY_SUBFOLDER;

	/**
	 * Subscriptions are persisted by ordinal, so reordering or inserting constants changes what
	 * stored data means; an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
	 */
	static ESubscriptionType getFromOrd(final int ord) {
		return values()[ord];
	}

	public String getShortDesc() {

		switch (this) {

		case NEW_FILE_IN_ANY_SUBFOLDER:
			return Messages.getString("Subscription.0"); //$NON-NLS-1$

		case NEW_COMMENT_AT_TARGET:
			return Messages.getString("Subscription.1"); //$NON-NLS-1$

		case NEW_COMMENT_IN_ANY_SUBFOLDER:
			return Messages.getString("Subscription.2"); //$NON-NLS-1$

		default:
			return "?";
		}

	}

	public boolean matches(final short actionType) {

		switch(actionType) {

		case 103:

			if (this == NEW_COMMENT_AT_TARGET || this == NEW_COMMENT_IN_ANY_SUBFOLDER)
				return true;

			return false;

		case 127:
		case 163:
		case 153:
		case 121:
		case 118:
		case 116:
		case 114:
		case 110:
		case 148:

			if (this == NEW_FILE_IN_ANY_SUBFOLDER)
				return true;

			return false;

		// 2000 is the code that a public GroupAction reports.
		case 2000:

			if (this == NEW_COMMENT_IN_ANY_SUBFOLDER)
				return true;

			return false;

		}

		return false;

	}

	public boolean isComment() {

		if (this == NEW_COMMENT_IN_ANY_SUBFOLDER || this == NEW_COMMENT_AT_TARGET)

			return true;

		return false;

	}

}
