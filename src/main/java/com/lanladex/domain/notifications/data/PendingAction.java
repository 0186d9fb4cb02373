/*
 * Pairs a matched action with the subscription it matched and tracks whether it has been consumed.
 * Consuming removes the action's tick from that subscription, which hasNewData then reports.
 * consume acts only the first time, while forceConsume removes the tick again on every call.
 */
package com.lanladex.domain.notifications.data;

import com.lanladex.common.domain.ElementKey;

public class PendingAction {

	private Action action;
	private boolean consumed;
	private Subscription subscription;

	public PendingAction(final Subscription subscription, final Action action) {
		this.subscription = subscription;
		this.action = action;
	}

	public boolean isCommentAction() {

		if (action.getActionType() == 103)
			return true;

		return false;

	}


	public boolean isGroupAction() {

		if (action instanceof GroupAction)
			return true;

		return false;

	}

	public boolean isFileType() {

		// An action that is neither a comment (type 103) nor a group action counts as a file
		// action.
		if (!isCommentAction() && !isGroupAction())
			return true;

		return false;

	}

	public ElementKey[] getKeys() {
		return action.getKeys();
	}

	public Action getAction() {
		return action;
	}

	public synchronized boolean isConsumed() {
		return consumed;
	}

	public int hashCode() {
		return action.hashCode();
	}

	public boolean equals(final Object o) {
		
		final PendingAction other = (PendingAction) o;
		return other.action.equals(action);
		
	}

	public ElementKey getOwner() {
		return action.getOwner();
	}

	public synchronized ElementKey getTarget() {
		return action.getTarget();
	}

	public ElementKey getParentKey() {
		// The parent is the second-to-last key, so the path needs at least two keys.
		return action.getKeys()[action.getKeys().length -2];
	}

	public synchronized void consume() {
		
		if (!consumed)
			forceConsume();
		
	}
	
	public synchronized void forceConsume() {
	
		consumed = true;

		subscription.removeTick(action.getTick());
	}


}
