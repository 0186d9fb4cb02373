/*
 * Records one owner's subscription to a target element for one event kind, together with the
 * pending action ticks and the highest tick already processed. matches first filters by action
 * type through the enum and then compares keys. Together, updateLastTick, removed ticks and
 * clearDirty tell callers when the subscription needs saving. toBytes and readSubscription share
 * the version-1 layout.
 */
package com.lanladex.domain.notifications.data;

import app.element.Element;
import app.notifications2.SubscriptionKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;
import services.ServiceLocator;

import java.nio.ByteBuffer;

public class Subscription {

	private ElementKey target;
	private ElementKey owner;
	private TickSet ticks;
	private ESubscriptionType type;
	private int lastTick;
	private int id;
	/**
	 * Not serialized; it is set when lastTick advances and cleared by clearDirty.
	 */
	private transient boolean dirty;

	public Subscription(final ElementKey target, final ElementKey owner, final ESubscriptionType type) {
		assert target != null : "null target: " + owner + ", " + type;
		assert owner != null : "null owner: " + target + ", " + type;
		this.lastTick = -1;
		this.target = target;
		this.dirty = false;
		this.owner = owner;
		this.type = type;
		ticks = new TickSet();
	}

	public boolean matches(final Action action) {
		if (!type.matches(action.getActionType()))
			return false;

		switch (type) {
		case NEW_FILE_IN_ANY_SUBFOLDER:
		case NEW_COMMENT_IN_ANY_SUBFOLDER:
			// Subfolder kinds compare the target with the action's owner; the at-target kind
			// compares it with the action's own target.
			return target.equals(action.getOwner());
		case NEW_COMMENT_AT_TARGET:
			return target.equals(action.getTarget());
		default:
			return false;
		}
	}

	public void addTick(final int tick) {
		ticks.add(tick);
	}

	public void removeTick(final int tick) {
		ticks.remove(tick);
	}

	public int getLastTick() {
		return lastTick;
	}

	public void updateLastTick(final int tick) {
		// Only forward moves count, so an older tick neither lowers lastTick nor marks the
		// subscription dirty; e.g. with lastTick 40, a tick of 35 is ignored but 41 is taken.
		if (tick > lastTick) {
			lastTick = tick;
			dirty = true;
		}
	}

	public void clearDirty() {
		dirty = false;
		ticks.resetRemovedCount();
	}

	public boolean hasNewData() {
		// Removed ticks count as new data until clearDirty resets the removal count.
		if (dirty || ticks.getRemovedCount() > 0)
			return true;

		return false;
	}

	public ElementKey getTarget() {
		return target;
	}

	public ElementKey getOwner() {
		return owner;
	}

	public void clearTicks() {
		ticks.clear();
	}

	public void setId(final int id) {
		this.id = id;
	}

	public ESubscriptionType getType() {
		return type;
	}

	public SubscriptionKey getKey() {
		return new SubscriptionKey(getOwner(), getTarget(), getType());
	}

	public int[] getTicks() {
		// Passes the pending ticks through TickSet.retainLargest with a limit of 300.
		return ticks.retainLargest(300);
	}

	public String toString() {
		
		try {
	
			if (ServiceLocator.isInitialized()) {
	
				Element elem = (Element) ServiceLocator.getElementCache().fetchByKeys(null, getOwner(), getTarget());
				return elem.getName() + " " + getOwner() + ", type: " + type + ", " + ticks.size() + ", tick: " + getLastTick();
			}
			else 
				return "owner = " + getOwner() + "; target = " + getTarget() + ", last checked = " + getLastTick() + ", type = " + type + ", " + ticks.size();

		} catch (ElementException ex) {
		}
		
		return getOwner() + " - " + getTarget() + ", tick: " + getLastTick() + ", type: " + type + ", " + ticks.size() + ", tick: " + getLastTick();
	}

	/**
	 * Hashing by target alone stays consistent with equals, which compares target and type; the
	 * owner plays no part in either.
	 */
	public int hashCode() {
		return target.hashCode();
	}

	public boolean equals(final Object o) {

		final Subscription other = (Subscription) o;
		if (other.target.equals(target) && other.type.equals(type))
			return true;
		return false;
	}

	public synchronized void toBytes(final ByteBuffer bb) {
		bb.put((byte) 1);
		target.toBytes(bb);
		owner.toBytes(bb);
		// The type is stored by ordinal, so the enum's constant order is part of this format.
		bb.putInt(type.ordinal());
		bb.putInt(lastTick);
		bb.putInt(id);
		ticks.toBytes(bb);
	}

	public static Subscription readSubscription(final ByteBuffer bb) {
		final byte ver = bb.get();
		assert ver == 1;
		final ElementKey target = ElementKey.createFromData(bb);
		final ElementKey owner = ElementKey.createFromData(bb);
		final ESubscriptionType type = ESubscriptionType.getFromOrd(bb.getInt());

		// The constructor starts lastTick at -1 and dirty at false; the stored lastTick, id and
		// tick set then replace the initial values.
		final Subscription sub = new Subscription(target, owner, type);
		sub.lastTick = bb.getInt();
		sub.id = bb.getInt();
		sub.ticks = new TickSet(bb);
		return sub;
	}

}
