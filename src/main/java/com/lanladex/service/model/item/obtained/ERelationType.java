/*
 * Enumerates notifications about relations between users and groups. Each constant selects which
 * of the sender, receiver and group items a context menu acts on. It also chooses the localized
 * resource keys for list and balloon texts, filling them with those items' names. List texts wrap
 * names in <a> tags, while balloon texts use plain names after the items have been loaded. Unknown
 * constants fall through to ApplicationRuntimeException.
 */
package com.lanladex.service.model.item.obtained;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.service.model.ItemEmptyException;

/**
 * Relation between user (i.e. friends, group acceptance...)
 * 
 */
public enum ERelationType {
	OTHER_WANTS_TO_BE_FRIENDS, OTHER_IS_NOW_YOUR_FRIEND, YOU_HAVE_BEEN_INVITED_TO_A_GROUP, YOUR_MEMBER_REQUEST_HAS_BEEN_ACCEPTED, SOME_GUY_WANTS_TO_JOIN_A_GROUP, SOME_GUY_HAS_ACCEPTED_A_GROUP_INVITATION;

	/**
	 * @return Item to based on which right click options are generated for
	 *         current relation, or null if no direct action is possible
	 */
	public LinkedItem getLinkedItem(final LinkedItem sender,
			final LinkedItem receiver, final LinkedItem group) {
		// Friend notifications and accepted member requests offer no target and yield null.
		// Invitations target the group, and join or acceptance notices target the sender.
		switch (this) {
		case OTHER_WANTS_TO_BE_FRIENDS:
		case OTHER_IS_NOW_YOUR_FRIEND:
		case YOUR_MEMBER_REQUEST_HAS_BEEN_ACCEPTED:
			return null;
		case YOU_HAVE_BEEN_INVITED_TO_A_GROUP:
			return group;
		case SOME_GUY_WANTS_TO_JOIN_A_GROUP:
		case SOME_GUY_HAS_ACCEPTED_A_GROUP_INVITATION:
			return sender;
		default:
			throw new ApplicationRuntimeException();
		}
	}

	/**
	 * The receiver argument is only read for group invitations. The sender is only read for the
	 * join and accepted-invitation cases.
	 */
	public String getMessage(LinkedItem sender, LinkedItem receiver,
			LinkedItem group) {
		switch (this) {
		case OTHER_WANTS_TO_BE_FRIENDS:
			return Messages
					.getString("ERelationType.WantsFriend");
		case OTHER_IS_NOW_YOUR_FRIEND:
			return Messages
					.getString("ERelationType.NewFriend");
		case YOU_HAVE_BEEN_INVITED_TO_A_GROUP:
			// This is computed before the group null check, so receiver must be non-null even when
			// group is null.
			boolean userInvite = receiver.getKey().getElementType() == 12;
			if (group == null) {
				return Messages
						.getString("ERelationType.GroupInvite");
			}
			// The resource key is chosen by the receiver's element type: type 12 selects
			// GroupInvite.3, and any other type selects GroupInvite.2. Both wrap the group name as
			// a link.
			if (!userInvite) {
				return Messages
						.getFormattedString(
								"ERelationType.GroupInvite.2",
								new StringBuilder("<a>")
										.append(group.getSafeName())
										.append("</a>").toString());
			} else {
				return Messages
						.getFormattedString(
								"ERelationType.GroupInvite.3",
								new StringBuilder("<a>")
										.append(group.getSafeName())
										.append("</a>").toString());
			}
		case YOUR_MEMBER_REQUEST_HAS_BEEN_ACCEPTED:
			return Messages
					.getString("ERelationType.GroupAcceptance");
		case SOME_GUY_WANTS_TO_JOIN_A_GROUP:
			return Messages
					.getFormattedString(
							"ERelationType.WantsJoin",
							new StringBuilder("<a>").append(
									sender.getSafeName()).append("</a>")
									.toString());
		case SOME_GUY_HAS_ACCEPTED_A_GROUP_INVITATION:
			return Messages
					.getFormattedString(
							"ERelationType.AcceptedGroup",
							new StringBuilder("<a>").append(
									sender.getSafeName()).append("</a>")
									.toString());
		default:
			throw new ApplicationRuntimeException();
		}
	}

	/**
	 * The receiver is loaded to the given level before any branch runs, because every message uses
	 * its display name. The sender is loaded only in the two cases that print its name. This call
	 * may block and throws ItemEmptyException or InterruptedException from loading.
	 */
	public String getBalloonMessage(LinkedItem sender, LinkedItem receiver,
			LinkedItem group, int level) throws ItemEmptyException,
			InterruptedException {
		receiver.ensureLoaded(level);
		switch (this) {
		case OTHER_WANTS_TO_BE_FRIENDS:
			return Messages
					.getFormattedString("ERelationType.WantsFriend.balloon",
							receiver.getDisplayName());
		case OTHER_IS_NOW_YOUR_FRIEND:
			return Messages
					.getFormattedString("ERelationType.NewFriend.balloon",
							receiver.getDisplayName());
		case YOU_HAVE_BEEN_INVITED_TO_A_GROUP:
			// Without a group there is nothing to name, so the generic invite text with only the
			// receiver is used.
			if (group == null) {
				return Messages.getFormattedString(
						"ERelationType.GroupInvite.balloon", receiver
								.getDisplayName());
			}
			return Messages.getFormattedString(
					"ERelationType.GroupInvite.2.balloon", group.getSafeName(),
					receiver.getDisplayName());
		case YOUR_MEMBER_REQUEST_HAS_BEEN_ACCEPTED:
			return Messages.getFormattedString(
					"ERelationType.GroupAcceptance.balloon", receiver
							.getDisplayName());
		case SOME_GUY_WANTS_TO_JOIN_A_GROUP:
			sender.ensureLoaded(level);
			return Messages.getFormattedString(
					"ERelationType.WantsJoin.balloon", receiver
							.getDisplayName(), sender.getSafeName());
		case SOME_GUY_HAS_ACCEPTED_A_GROUP_INVITATION:
			sender.ensureLoaded(level);
			return Messages.getFormattedString(
					"ERelationType.AcceptedGroup.balloon", receiver
							.getDisplayName(), sender.getSafeName());
		default:
			throw new ApplicationRuntimeException();
		}
	}
}
