/*
 * Represents a change to a group relation, decoded from version 5 or 6 records, where version 6
 * adds a timestamp. The group counts as public only if its key is a public group and the relation
 * is fully confirmed, and this decides the rest. A public group flattens to itself with action
 * type 2000. Any other group is left out of the flattened array and stored in the caller's map
 * under its key pair.
 */
package com.lanladex.domain.notifications.data;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.relation.KeyPair;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;
import services.ServiceLocator;

import java.nio.ByteBuffer;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class GroupAction extends Action {


	private int tick;
	private ElementRelation relation;
	private long timestamp;

	public GroupAction(final ByteBuffer bb) {

		byte ver = bb.get();
		assert ver == 5 || ver == 6;

		tick = bb.getInt();
		relation = (ElementRelation) SerialObject.readObject(bb);
		
		// Version 5 leaves the timestamp at 0, which makes appliesTo return false for every
		// subscriber.
		if (ver == 6)
			timestamp = bb.getLong();

	}

	public boolean isPublicGroup() {

		ElementKey key = relation.getTypedKey();

		if (key != null && key.isPublicGroup())
			return relation.isFullyConfirmed();

		return false;

	}
	
	public int getCount() {
		
		if (isPublicGroup())
			return 1;
		else
			return 0;
			
	}

	protected int collect(final Action[] res, final HashMap map, final int ind) {
		
		// This must agree with getCount, because flatten sized the array from it; the relation is
		// recorded only when a map is supplied.
		if (isPublicGroup()) {		
			res[ind] = this;
			return ind + 1;
		} else {
			if (map != null) {
				map.put(new KeyPair(relation), relation);
			}
			return ind;
		}

	}

	public ElementKey getOwner() {
		// The owner is the relation's key other than the group key.
		return relation.getOther(getGroupKey());
	}

	public ElementKey getGroupKey() {
		return relation.getTypedKey();
	}

	public ElementKey[] getTargets() {
		return new ElementKey[] {getOwner()};
	}

	public int getTick() {
		return tick;
	}

	public short getActionType() {
		
		if (isPublicGroup())	
			return 2000;
		else
			return -1;	
	}

	public void toBytes(final ByteBuffer bb) {

		// A zero timestamp writes version 5 with no trailing long, matching what the reader
		// expects.
		bb.put((timestamp ==0) ? (byte)5: (byte)6 );

		bb.putInt(tick);
		relation.toBytes(bb);

		if (timestamp > 0)
			bb.putLong(timestamp);

	}

	public ElementKey[] getKeys() {
		return getTargets();
	}

	@Override
	public ElementKey getTarget() {
		return getOwner();
	}

	@Override
	public boolean appliesTo(SubscriberContext ctx) {
		
		if (isPublicGroup()) {
			if (ctx.getSubscriber().equals(getOwner()))
				return false;
			
			if (timestamp > 0)
				return true;
			return false;
			
		} else {
			
			if (relation.containsKey(ctx.getSubscriber()) && timestamp > 0)
				return true;
			return false;
		}
			
	}

	public boolean equals(final Object o) {

		if (!(o instanceof GroupAction)) 
			return false;

		final GroupAction ga = (GroupAction)o;


		// Identity rests on the relation alone, ignoring tick and timestamp, and hashCode follows
		// the same rule.
		return relation.equals(ga.relation);

	}

	public int hashCode() {

		return relation.hashCode();
	}
	
	public String toString() {
		try {
			if (ServiceLocator.isInitialized()) {
				
				final MetaElement ownerMeta = ServiceLocator.getElementCache().fetchByKeys(null, getOwner(), getOwner());
				final MetaElement groupMeta = ServiceLocator.getElementCache().fetchByKeys(null, getOwner(), getGroupKey());
				return "group owner = " + ownerMeta + ", group name = " + groupMeta;
			}
			
			return "Action[" + relation + ", " + tick + "]";		
		} catch (ElementException e) {
			return "";
		}
	}

	@Override
	public ElementKey getSubject() {
		return getOwner();
	}


}
