/*
 * Holds a relation between two element keys in which each side has its own status, link and note,
 * kept in parallel slots indexed 0 and 1. Status changes go through ERelationStatus transitions
 * (notifyWants, connect, confirm, decline), which return the side's new status and may throw
 * InvalidRelationUpdateException, except decline. Each of these four updates stamps lastUpdated,
 * which supersedes compares between copies. Equality and hashing use only the unordered key pair,
 * so copies with different statuses are equal. The object reads and writes itself as a tagged map
 * of optional entries through the SerialObject buffer methods.
 */
package com.lanladex.domain.identity.relation;

import app.access2.SealedKey;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class ElementRelation extends SerialObject implements Cloneable {

	private ElementKey owner;
	private ElementKey keys[]; //must contain exactly two entries !!!

	private ERelationStatus statuses[]; // one status per entry in keys

	/**
	 * Link and note slots per side: first belongs to keys[0], second to keys[1], chosen by index
	 * in setLink, setNote and getLinkAt.
	 */
	private ElementKey firstLink;
	private ElementKey secondLink;

	private String firstNote;
	private String secondNote; //occasional message

	/**
	 * Set from ClockSync at construction and in updateWants, connect2, confirm2 and decline2;
	 * supersedes compares it.
	 */
	private long lastUpdated;

	/**
	 * Marks thisKey as wanting, linked to the seal's owner key. If the seal is activated, it also
	 * connects and confirms thisKey and moves otherKey through notifyWants with no note and no
	 * link. Transition failures are rethrown unchecked, so callers need no throws clause.
	 */
	public ElementRelation(ElementKey owner, ElementKey thisKey, ElementKey otherKey, SealedKey sealKey, String note) {
		this(owner, thisKey, otherKey);
		try {
			updateWants(thisKey, note, sealKey.getOwnerKey());
			if (sealKey.isActivated()) {
				connect2(thisKey, sealKey.getOwnerKey());
				confirm2(thisKey, note);
				updateWants(otherKey, null, null);
			}
		}
		catch (InvalidRelationUpdateException ire) {
			throw new ApplicationRuntimeException(ire);
		}
	}

	/**
	 * Both sides start UNDECIDED with no links or notes.
	 */
	public ElementRelation(ElementKey owner, ElementKey key1, ElementKey key2) {
		assert key1.isOfTypes(ElementTypeGroups.typeGroupF);
		assert key2.isOfTypes(ElementTypeGroups.typeGroupF);
		this.owner = owner;
		this.keys = new ElementKey[] {
			key1, key2
		};
		this.statuses = new ERelationStatus[] {
			ERelationStatus.UNDECIDED, ERelationStatus.UNDECIDED
		};
		lastUpdated = ClockSync.getTimeMillis();
	}

	public ElementKey getOwner() {
		return owner;
	}

	/**
	 * key must be one of the two keys; its index picks the status, link and note slots to change.
	 * The link and note are overwritten even when null.
	 */
	public void updateWants(ElementKey key, String note, ElementKey link) throws InvalidRelationUpdateException {
		int idx = ArrayUtil.indexOf(keys, key);
		statuses[idx] = statuses[idx].notifyWants(this);
		// while the other side cannot be disposed, an existing link must not change
		if (!statuses[idx == 0 ? 1 : 0].canDispose()) {
			assert (getLinkAt(idx) == null || getLinkAt(idx).equals(link)) : key + ", " + link + ", " + getLinkAt(idx) + ", " + getOther(key);
		}
		setLink(idx, link);
		setNote(idx, note);
		lastUpdated = ClockSync.getTimeMillis();
	}

	public void connect2(ElementKey key, ElementKey link) throws InvalidRelationUpdateException {
		int idx = ArrayUtil.indexOf(keys, key);
		statuses[idx] = statuses[idx].connect(this);
		assert (getLinkAt(idx) == null || getLinkAt(idx).equals(link));
		setLink(idx, link);
		lastUpdated = ClockSync.getTimeMillis();
	}

	public void confirm2(ElementKey key, String note) throws InvalidRelationUpdateException {
		int idx = ArrayUtil.indexOf(keys, key);
		statuses[idx] = statuses[idx].confirm(this);
		setNote(idx, note);
		lastUpdated = ClockSync.getTimeMillis();
	}

	/**
	 * Unlike the other transitions, declining clears this side's link and can throw no checked
	 * exception.
	 */
	public void decline2(ElementKey key, String note) {
		int idx = ArrayUtil.indexOf(keys, key);
		statuses[idx] = statuses[idx].decline();
		setLink(idx, null);
		setNote(idx, note);
		lastUpdated = ClockSync.getTimeMillis();
	}

	private void setLink(int idx, ElementKey link) {
		if (idx == 0) {
			firstLink = link;
		}
		else {
			secondLink = link;
		}
	}

	/**
	 * Notes are stored trimmed, and blank notes become null: "  hi " is stored as "hi", and "   "
	 * as null.
	 */
	private void setNote(int idx, String note) {
		if (note != null) {
			note = note.trim();
			if (note.length() == 0) {
				note = null;
			}
		}
		if (idx == 0) {
			firstNote = note;
		}
		else {
			secondNote = note;
		}
	}

	public ElementKey[] getKeys() {
		return keys;
	}

	/**
	 * keys[0] is checked before keys[1], so if both are in typeGroupB the first wins. The result
	 * is null if neither is.
	 */
	public ElementKey getTypedKey() {
		if (keys[0].isOfTypes(ElementTypeGroups.typeGroupB)) {
			return keys[0];
		}
		else if (keys[1].isOfTypes(ElementTypeGroups.typeGroupB)) {
			return keys[1];
		}
		return null;
	}

	/**
	 * Reads the other side's status: true when the party opposite key has declined.
	 */
	public boolean isDeclined(ElementKey key) {
		if (getStatus(getOther(key)) == ERelationStatus.DECLINES) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * key's own status must be exactly WANTS, while the other side passes with any status whose
	 * isWants() is true.
	 */
	public boolean isWantsBoth(ElementKey key) {
		ERelationStatus key_status = getStatus(key);
		ERelationStatus other_key_status = getStatus(getOther(key));
		if (key_status == ERelationStatus.WANTS && other_key_status.isWants()) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isConnectedToWanting(ElementKey key) {
		ERelationStatus key_status = getStatus(key);
		ERelationStatus other_key_status = getStatus(getOther(key));
		if (key_status == ERelationStatus.CONNECTED & other_key_status.isWants()) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isGroupOwned() {
		if (owner != null && owner.getElementType() == 11) {
			return true;
		}
		return false;
	}

	public boolean isWantsUndecided(ElementKey key) {
		ERelationStatus key_status = getStatus(key);
		ERelationStatus other_key_status = getStatus(getOther(key));
		if (key_status.isWants() & other_key_status == ERelationStatus.UNDECIDED) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isConfirmedWanted(ElementKey key) {
		ERelationStatus key_status = getStatus(key);
		ERelationStatus other_key_status = getStatus(getOther(key));
		if (key_status == ERelationStatus.CONFIRMED & other_key_status.isWants()) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isUndecided(ElementKey key) {
		if (getStatus(key) == ERelationStatus.UNDECIDED) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Falls back to the typed key, which may be null, when key is not one of the pair.
	 */
	public ElementKey resolveKey(ElementKey key) {
		if (ArrayUtil.indexOf(keys, key) >= 0) {
			return key;
		}
		else {
			return getTypedKey();
		}
	}

	public boolean isFullyConfirmed() {
		if (statuses[0] == ERelationStatus.CONFIRMED && statuses[1] == ERelationStatus.CONFIRMED) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean containsKey(ElementKey key) {
		return ArrayUtil.contains(keys, key);
	}

	public ERelationStatus getStatus(ElementKey key) {
		int idx = ArrayUtil.indexOf(keys, key);
		return statuses[idx];
	}

	public ElementKey getLink(ElementKey key) {
		int idx = ArrayUtil.indexOf(keys, key);
		return getLinkAt(idx);
	}

	private ElementKey getLinkAt(int idx) {
		return idx == 0 ? firstLink : secondLink;
	}

	/**
	 * Both sides must allow disposal. One side that cannot be disposed keeps the relation.
	 */
	public boolean isDisposable() {
		return statuses[0].canDispose() & statuses[1].canDispose();
	}

	public ElementKey getOther(ElementKey key) {
		int idx = ArrayUtil.indexOf(keys, key);
		assert (idx >= 0);
		return (idx == 0) ? keys[1] : keys[0];
	}

	/**
	 * The key and status arrays are copied, so transitions on the clone leave the original's
	 * statuses untouched. Links, notes, owner and lastUpdated are copied by Object.clone as plain
	 * field values.
	 */
	@Override
	public ElementRelation clone() {
		try {
			ElementRelation clone = (ElementRelation) super.clone();
			clone.keys = keys.clone();
			clone.statuses = statuses.clone();
			return clone;
		}
		catch (CloneNotSupportedException cnse) {
			throw new ApplicationRuntimeException(cnse);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(keys[0]).append(": ").append(statuses[0]).append(", ").append(firstLink).append(" <-> ");
		sb.append(keys[1]).append(": ").append(statuses[1]).append(", ").append(secondLink);
		return sb.toString();
	}

	/**
	 * True unless the other card was updated after this one, so a repeated delivery of a card is
	 * superseded by the copy already held.
	 */
	public boolean supersedes(ElementRelation other) {
		return lastUpdated >= other.lastUpdated;
	}

	/**
	 * Statuses are looked up by key, not by slot, so keys [A,B] here and [B,A] in the other
	 * relation still compare A with A and B with B.
	 */
	public boolean hasSameStatuses(ElementRelation otherRelation) {
		if (!this.equals(otherRelation)) {
			return false;
		}
		for (ElementKey key : getKeys()) {
			if (getStatus(key) != otherRelation.getStatus(key)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares only the unordered key pair via KeyPair; statuses, links, notes and owner are
	 * ignored.
	 */
	@Override
	public boolean equals(Object o) {
		KeyPair thisPair = new KeyPair(this);
		KeyPair otherPair = new KeyPair((ElementRelation) o);
		return thisPair.equals(otherPair);
	}

	@Override
	public int hashCode() {
		KeyPair thisPair = new KeyPair(this);
		return thisPair.hashCode();
	}

	@Override
	public short getType() {
		return 308;
	}

	/**
	 * Leaves all fields at defaults; getSizeHint assigns them from a buffer.
	 */
	public ElementRelation() {
	}

	/** @see com.lanladex.common.compiler.serialization.SerialObject#getSizeHint(ByteBuffer) */
	@Override
	public int getSizeHint(ByteBuffer buffer) {

		int returnPosition = super.getSizeHint(buffer);

		// Entries are matched by their int tag, not by position, so the order they were written in
		// does not matter. Fields whose tag is absent keep their defaults, so an absent note stays
		// null.
		byte mapSize = buffer.get();
		for (int i = 0; i < mapSize; i++) {
			int outerType = BufferCodec.readSerialized(buffer);
			int key = buffer.getInt();
			int position = buffer.position();
			switch (key) {
			case -600094315:
				int length = readPairLength(buffer);
				this.keys = new ElementKey[length];
				for (int j = 0; j < length; j++) {
					keys[j] = ElementKey.createFromData(buffer);
				}
				break;
			case -248987089:
				this.owner = ElementKey.createFromData(buffer);
				break;
			case 3360976:
				this.firstNote = BufferCodec.readUtf16String(buffer);
				break;
			case 3360977:
				this.secondNote = BufferCodec.readUtf16String(buffer);
				break;
			case 109321859:
				this.firstLink = ElementKey.createFromData(buffer);
				break;
			case 109321860:
				this.secondLink = ElementKey.createFromData(buffer);
				break;
			case 109757589:
				length = readPairLength(buffer);
				this.statuses = new ERelationStatus[length];
				for (int j = 0; j < length; j++) {
					statuses[j] = ERelationStatus.createFromData(buffer);
				}
				break;
			case 1225963984:
				this.lastUpdated = BufferCodec.readLong(buffer);
				break;
			default:
				// Tags this class does not know are handed to addBlock, not dropped.
				addBlock(buffer, outerType, key, returnPosition);
				break;
			}
			// Called after every entry with the position recorded just after its tag.
			finishEntry(buffer, position, outerType, key);
		}
		return returnPosition + 1;
	}

	/**
	 * Enforces the two-entry rule on read: a stored count of 3 throws "found 3" before any element
	 * is read.
	 */
	private static int readPairLength(ByteBuffer buffer) {
		int length = BufferCodec.readCompactInt(buffer);
		if (length != 2) {
			throw new IllegalArgumentException("Relation must contain exactly two entries, found " + length);
		}
		return length;
	}

	/** @see com.lanladex.common.compiler.serialization.SerialObject#getBodySize(ByteBuffer) */
	@Override
	public int getBodySize(ByteBuffer buffer) {

		int returnPosition = super.getBodySize(buffer);
		byte mapSize = 0;
		// The entry count is unknown until every optional field is checked, so a byte is reserved
		// here and passed to writeBlocks at the end.
		int mapSizePosition = reserveByte(buffer);
		// handle map entry
		if (this.keys != null) {
			mapSize++;
			// Each entry reserves a length field under its tag, writes the content, then patches
			// the length with the bytes actually written.
			int lengthPosition = this.reserveLengthField(buffer, -600094315);

			// write array length
			BufferCodec.putVarInt(this.keys.length, buffer);
			for (ElementKey key : this.keys) {
				key.toBytes(buffer);
			}
			this.patchLength(buffer, lengthPosition);
		}
		if (this.owner != null) {
			mapSize++;
			int lengthPosition = this.reserveLengthField(buffer, -248987089);
			this.owner.toBytes(buffer);
			this.patchLength(buffer, lengthPosition);
		}
		// last updated is always set!
		mapSize++;
		{
			int lengthPosition = this.reserveLengthField(buffer, 1225963984);
			BufferCodec.putLong(this.lastUpdated, buffer);
			this.patchLength(buffer, lengthPosition);
		}
		// handle map entry
		if (this.firstNote != null) {
			mapSize++;
			int lengthPosition = this.reserveLengthField(buffer, 3360976);
			BufferCodec.writeUtf16String(this.firstNote, buffer);
			this.patchLength(buffer, lengthPosition);
		}
		// handle map entry
		if (this.secondNote != null) {
			mapSize++;
			int lengthPosition = this.reserveLengthField(buffer, 3360977);
			BufferCodec.writeUtf16String(this.secondNote, buffer);
			this.patchLength(buffer, lengthPosition);
		}
		// handle map entry
		if (this.firstLink != null) {
			mapSize++;
			int lengthPosition = this.reserveLengthField(buffer, 109321859);
			this.firstLink.toBytes(buffer);
			this.patchLength(buffer, lengthPosition);
		}
		// handle map entry
		if (this.secondLink != null) {
			mapSize++;
			int lengthPosition = this.reserveLengthField(buffer, 109321860);
			this.secondLink.toBytes(buffer);
			this.patchLength(buffer, lengthPosition);
		}
		if (this.statuses != null) {
			mapSize++;
			int lengthPosition = this.reserveLengthField(buffer, 109757589);

			// write array length
			BufferCodec.putVarInt(this.statuses.length, buffer);
			for (ERelationStatus status : this.statuses) {
				status.toBytes(buffer);
			}
			this.patchLength(buffer, lengthPosition);

		}
		writeBlocks(buffer, mapSize, mapSizePosition, returnPosition);
		return returnPosition + 1;
	}

}
