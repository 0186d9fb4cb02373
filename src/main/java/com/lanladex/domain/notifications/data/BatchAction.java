/*
 * Represents one action applied to several targets that share a key path, stored as version-3
 * records. readBatch and toBytes mirror each other field by field. collect expands the batch into
 * one ElementAction per target, each built from the shared keys with that target appended.
 * Filtering by subscriber therefore works on the expanded entries; here appliesTo returns false
 * and getTarget is unsupported.
 */
package com.lanladex.domain.notifications.data;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.NotPossibleException;

import java.nio.ByteBuffer;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class BatchAction extends Action {


	private short actionType;
	private ElementKey[] keys, targets;
	private int tick = -1;
	private short flags;
	private ElementKey owner;

	@Override
	public String toString() {
		String str = "null";
		String flagStr = "";

		if (keys != null && keys.length > 0)
			str = keys[0].toString().replace("ElementKey", "ek");

		if (flags != 0)
			flagStr = ", " + flags;

		return ("Action[" + str + ", " + tick + ", " + flagStr  + "]");
	}

	public int getTick() {
		return tick;
	}

	public ElementKey[] getKeys() {
		return keys;
	}

	public short getActionType() {
		return actionType;
	}

	public int getCount() {
		return targets.length;
	}



	/** Expands the batch into one action per target. */

	protected int collect(final Action[] res, final HashMap map, final int ind) { 

		for (int i =0; i < targets.length; i++) {
			// The loop position becomes each entry's index, which keeps entries from one batch
			// distinct in equals and hashCode even though they share the tick.
			res[i + ind] = new ElementAction(i, tick, actionType, keys, targets[i], owner);
		}

		return targets.length + ind;
	}

	/**
	 * Target elements.
	 */

	public ElementKey[] getTargets() {
		return targets;
	}

	public ElementKey getTarget() {
		throw new NotPossibleException();
	}

	public ElementKey getOwner() {

		// With no shared keys the first target serves as owner, which needs at least one target.
		if (keys.length == 0) 
			return targets[0];

		return getKeys()[0];
	}

	/**
	 * Equality compares tick and owner, so hashing by tick alone stays consistent with it.
	 */
	public int hashCode() {
		return tick;
	}

	public boolean equals(final Object o) {

		if (!(o instanceof BatchAction))
			return false;

		final BatchAction other = (BatchAction)o;

		if (other.tick == tick && other.getOwner().equals(getOwner()))
			return true;

		return false;

	}

	private BatchAction() {}



	public boolean appliesTo(SubscriberContext ctx) {
		return false;
	}

	public static BatchAction readBatch(final ByteBuffer bb) {

		final byte ver = bb.get();
		assert ver == 3;

		final BatchAction tm = new BatchAction();

		tm.tick = bb.getInt();
		tm.actionType = bb.getShort();
		tm.flags = bb.getShort();

		int size = bb.getInt();

		// Integer.MAX_VALUE marks keys that were null when written; they are read back as an empty
		// array.
		if (size != Integer.MAX_VALUE) {
			tm.keys = new ElementKey[checkCount(size, bb)];
			for (int i = 0; i < size; i++) {
				tm.keys[i] = ElementKey.createFromData(bb);
			}
		} else
			tm.keys = new ElementKey[0];

		tm.owner = ElementKey.createFromData(bb);

		tm.targets = new ElementKey[checkCount(bb.getInt(), bb)];
		for (int i = 0; i < tm.targets.length; i++) {
			tm.targets[i] = ElementKey.createFromData(bb);           
		}

		return tm;

	}

	private static int checkCount(final int count, final ByteBuffer bb) {
		// Rejects negative counts and counts larger than the remaining bytes before allocating, so
		// a corrupt length cannot request a huge array.
		if (count < 0 || count > bb.remaining())
			throw new ApplicationRuntimeException("Invalid count: " + count);
		return count;
	}

	public void toBytes(final ByteBuffer buff) {

		buff.put((byte)3);

		buff.putInt(tick);
		buff.putShort(actionType);
		buff.putShort(flags);


		if (keys != null) {

			buff.putInt(keys.length);
			for (final ElementKey k: keys) {
				k.toBytes(buff);
			}

		} else {
			buff.putInt(Integer.MAX_VALUE);
		}

		// A missing owner is written as WORLD, and the field keeps that value afterwards.
		if (owner == null) {
			owner = ElementKey.WORLD;
		}

		owner.toBytes(buff);


		buff.putInt(targets.length);

		for (final ElementKey k: targets) {
			k.toBytes(buff);
		}

	}



	public ElementKey getSubject() {
		return null;
	}



}
