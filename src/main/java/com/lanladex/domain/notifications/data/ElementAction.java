/*
 * Represents a single action on an element: a key path ending at the target, the acting owner, and
 * a packed type byte that decides who may see it. The constructors either classify a new action
 * from its target and recipients, decode a version-4 record, or build one entry of an expanded
 * batch. toBytes writes the layout that the buffer constructor reads.
 */
package com.lanladex.domain.notifications.data;

import app.element.Element;
import app.element.FolderElement2;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.common.tools.FormatUtils;
import fetch.ElementResolver;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

@SuppressWarnings("rawtypes")
public class ElementAction extends Action {

	private int index;
	private int tick = -1;
	/**
	 * The low two bits hold the zone (0 world, 1 target of element type 12, 2 owner is target, 3
	 * otherwise). Bit 4 marks stored recipients. Bit 8 makes getOwner read keys[0] and makes
	 * toBytes omit the owner.
	 */
	private byte type;
	private short actionType;
	private ElementKey[] keys;
	private ElementKey owner;
	private ElementKey[] recipients;
	private long timeStamp;

	public ElementAction(final short actionType, final ElementKey owner, final ElementResolver res, final FolderElement2 target, final OwnedPayloadRecord rec, final Collection recipients) {
		this(actionType, owner, target.getSubscriber(), recipients);
		this.keys = target.getKeyPath(res);
		// Appends the record's owner after the folder's path, so that owner becomes the action's
		// target.
		this.keys = ArrayUtil.append(this.keys, rec.getOwner(), new ElementKey [this.keys.length + 1]);
	}

	public ElementAction(final short actionType, final ElementKey owner, final ElementResolver res, final Element element, final Collection recipients) {
		this(actionType, owner, element.getSubscriber(), recipients);
		this.keys = element.getKeyPath(res);
	}



	private ElementAction(final short actionType, final ElementKey owner, final ElementKey target, final Collection recipients) {

		this.owner = owner;

		this.actionType  = actionType;

		if (target.getElementType() == 12)
			this.type = (1);
		else {

			if (recipients.contains(ElementKey.WORLD))
				this.type = (0);
			else {

				// owner is the target itself
				if (owner.equals(target))
					this.type = (2);
				else
					this.type = (3);

				if (owner.equals(target)) {
					// Recipients are kept only when none has element type 5; e.g. a recipient of
					// type 5 leaves zone 2 with no list, so appliesTo falls back to
					// isInvolvedWith.
					boolean hasI = false;
					for (Iterator iter = recipients.iterator(); iter.hasNext();) {
						ElementKey key = (ElementKey) iter.next();
						if (key.getElementType() == 5) {
							hasI = true;
							break;
						}
					}

					if (!hasI) {
						this.recipients = (ElementKey[]) recipients.toArray(new ElementKey[recipients.size()]);
						this.type |= 4;
					}

				}
			}

		}


		// This is applied after the zone is chosen, so a world-visible self action becomes 0|8 = 8
		// and still reads as zone 0.
		if (owner.equals(target))
			this.type |= 8;

		index = 0;
		timeStamp = ClockSync.getTimeMillis();
	}

	public ElementAction(final ByteBuffer bb) {

		final byte ver = bb.get();

		assert ver == 4;

		type = bb.get();

		this.tick  = bb.getInt();

		timeStamp = bb.getLong();


		this.actionType = bb.getShort();

		// Counts are stored as shorts, so a negative value read back is rejected by checkCount.
		keys = new ElementKey[checkCount(bb.getShort(), bb)];

		for (int i = 0; i < keys.length; i++) {
			keys[i] = ElementKey.createFromData(bb);
		}


		// the owner is only stored when it differs from the first key
		if (CommonUtils.hasBits(type, (byte)8))
			owner = getOwner();
		else
			owner = ElementKey.createFromData(bb);


		if (CommonUtils.hasBits(type, (byte)4)) {
			recipients = new ElementKey[checkCount(bb.getShort(), bb)];
			for (int i = 0; i < recipients.length; i++) {
				recipients[i] = ElementKey.createFromData(bb);
			}
		}


	}

	private static int checkCount(final int count, final ByteBuffer bb) {
		if (count < 0 || count > bb.remaining())
			throw new ApplicationRuntimeException("Invalid count: " + count);
		return count;
	}

	ElementAction(final int index, final int tick2, final short actionType, final ElementKey[] fKeys,
			final ElementKey tKey, final ElementKey owner) {

		// Batch entries start in zone 3 with no recipients; bit 8 is added when the first key
		// equals the owner.
		type = 3;

		this.tick  = tick2;

		timeStamp = 0;


		this.owner = owner;

		this.index = index;

		this.actionType = actionType;
		keys = ArrayUtil.append(fKeys, tKey, new ElementKey[fKeys.length +1]);


		if (keys[0].equals(owner))
			this.type |= 8;


	}

	public int getTick() {

		return tick;
	}

	/** Returns the action type. */

	public short getActionType() {
		return actionType;
	}

	public boolean appliesTo(final SubscriberContext ctx) {

		final byte zone = (byte)(type & 3);

		final ElementKey src = getOwner();

		// A subscriber equal to the owner field is refused in every zone; the buffer constructor
		// fills that field from keys[0] when bit 8 is set.
		if (ctx.getSubscriber().equals(owner))
			return false;


		if (zone == 0)
			return true;

		if (zone == 1) {
			if  (ctx.isMemberOf(src))
				return true;
			return false;
		}

		if (zone == 2) {

			// With a stored list, only users named in it or members of a listed typeGroupI key
			// qualify; involvement with the owner is not checked.
			if (CommonUtils.hasBits(type, (byte) 4)) {
				for (final ElementKey rec: recipients) {
					if (rec.isUserType()) {
						if (rec.equals(ctx.getSubscriber()))
							return true;
					} else {
						if (rec.isOfTypes(ElementTypeGroups.typeGroupI)) {
							if (ctx.isMemberOfGroup(rec))
								return true;
						}
					}
				}

				return false;
			}

			if (ctx.isInvolvedWith(src))
				return true;
			return false;

		}

		if (zone == 3) {

			// For an owner of element type 11, any key on the path can involve the subscriber;
			// other non-group owners see nothing in zone 3.
			if (src.getElementType() == 11)
				return ctx.isInvolvedWithAny(keys);

			else {
				if (src.isGroupType()) {
					if (src.isPublicGroup() || ctx.isMemberOf(src))
						return true;
					else
						return false;
				} else {
					return false;
				}
			}



		}

		return false;
	}


	public int getCount() {
		return 1;
	}

	protected int collect(final Action[] res, final HashMap m, final int ind) {
		res[ind] = this;
		return ind + 1;
	}

	public int hashCode() {
		// The index separates entries from one batch; e.g. tick 10 with indexes 0 and 3 hashes to
		// 10 and 9.
		return tick ^ index;
	}

	public void toBytes(final ByteBuffer buff) {

		buff.put((byte)4);

		buff.put(type);

		buff.putInt(tick);

		buff.putLong(timeStamp);

		buff.putShort(actionType);

		buff.putShort((short)this.keys.length);
		for (int i = 0; i < keys.length; i++) {
			keys[i].toBytes(buff);
		}

		if (!CommonUtils.hasBits(type, (byte)8))
			owner.toBytes(buff);

		if (CommonUtils.hasBits(type, (byte)4)) {
			buff.putShort((short)recipients.length);
			for (int i = 0; i < recipients.length; i++) {
				recipients[i].toBytes(buff);
			}
		}

	}


	public boolean equals(final Object o) {

		if (!(o instanceof ElementAction))
			return false;

		final ElementAction other = (ElementAction)o;

		if (other.tick == tick && other.index == index && other.getOwner().equals(getOwner()))
			return true;

		return false;

	}

	public String toString() {
		return "Action[owner = " + getOwner() + ", target=" + getTarget() + ", tick = " + tick + ", date: " + FormatUtils.formatTime(timeStamp) + "]";
	}

	public ElementKey getTarget() {
		return keys[keys.length - 1];
	}

	public ElementKey[] getKeys() {
		return keys;
	}


	public ElementKey getSubject() {

		// Returns the target when it is in typeGroupE and otherwise its parent, which needs a path
		// of at least two keys.
		if (keys[keys.length - 1].isOfTypes(ElementTypeGroups.typeGroupE))
			return keys[keys.length - 1];

		return keys[keys.length - 2];
	}

	public ElementKey getOwner() {

		if (CommonUtils.hasBits(type, (byte)8))
			return keys[0];
		return owner;
	}


}
