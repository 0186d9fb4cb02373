package com.lanladex.domain.notifications.data;

import com.lanladex.common.domain.ElementKey;

/**
 * Subscriber-side view that Action.appliesTo queries to decide whether an action concerns this
 * subscriber.
 */
public interface SubscriberContext {

	/** Returns the subscriber's key. */

	public abstract ElementKey getSubscriber();

	/** Returns true if the subscriber is a member of the given key. */

	public abstract boolean isMemberOf (ElementKey group);

	/** 
	 * Returns true if the subscriber is involved with a given key.
	 */

	public abstract boolean isInvolvedWith (ElementKey element);

	public abstract boolean isInvolvedWithAny (ElementKey[] keys);

	public abstract boolean isMemberOfGroup (ElementKey group);

}
