/*
 * Defines the shared contract for notification actions and how they are decoded and expanded.
 * fromBytes dispatches on a leading version byte to the batch, element or group reader. flatten
 * turns a mixed array into one flat array of single actions.
 */
package com.lanladex.domain.notifications.data;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;

import java.nio.ByteBuffer;
import java.util.HashMap;

/** An action on an element, identified by its tick. */

@SuppressWarnings("rawtypes")
public abstract class Action {

	public abstract ElementKey[] getKeys();

	public abstract int getTick();

	public abstract short getActionType();

	public abstract int getCount();

	protected abstract int collect(Action[] res, HashMap map, int ind);

	public abstract ElementKey getTarget();

	/** Owner of the action. */

	public abstract ElementKey getOwner();
	
	/** Modified space or user. */
	
	public abstract ElementKey getSubject();


	public abstract void toBytes(ByteBuffer bb);

	/** If the action is applicable to a given target subscriber. */

	public abstract boolean appliesTo(SubscriberContext ctx);



	public static Action fromBytes(final ByteBuffer bb) {

		// The absolute get reads the byte without moving the position, so each reader still
		// consumes the version byte itself.
		final byte type = bb.get(bb.position());

		if (type == 3)
			return BatchAction.readBatch(bb);

		if (type == 4)
			return new ElementAction(bb);

		if (type == 5)
			return new GroupAction(bb);

		if (type == 6)
			return new GroupAction(bb);


		throw new ApplicationRuntimeException("Unknown type: " + type);

	}



	public static Action[] flatten(final Action[] a, final HashMap map) {

		int size = 0;

		for (Action action: a) {		
			size += action.getCount();
		}

		final Action[] res = new Action[size];

		int ind = 0;

		for (Action action: a) {		
			// Each collect must write exactly getCount entries starting at ind and return the next
			// free index; e.g. a three-target batch followed by one element action fills slots 0–2
			// and then 3.
			ind = action.collect(res, map, ind);
		}

		return res;

	}

}
