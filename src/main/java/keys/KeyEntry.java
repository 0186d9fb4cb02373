/*
 * Key record holding a version, three element keys and a symmetric payload key. It is read and
 * written in the same field order after a format byte of 1. As an element action it installs
 * itself as a Group2 element's successor. Equality and hashing use only the primary and secondary
 * keys, so entries that differ only in version, check key or payload compare equal.
 */
package keys;

import app.access2.Group2;

import action.ElementAction;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import meta.element.MetaElement;

import java.nio.ByteBuffer;

public class KeyEntry implements ElementAction {
	private int version;
	private ElementKey primaryKey;
	private ElementKey secondaryKey;
	private ElementKey checkKey;
	private SymmetricKey payload;

	public KeyEntry(ByteBuffer buf) {
		byte format = buf.get();
		assert format == 1;

		version = buf.getInt();
		primaryKey = ElementKey.createFromData(buf);
		secondaryKey = ElementKey.createFromData(buf);
		checkKey = ElementKey.createFromData(buf);
		payload = SymmetricKey.readKey(buf);
	}

	public SymmetricKey getPayload() {
		return payload;
	}

	public int getVersion() {
		return version;
	}

	public ElementKey getPrimaryKey() {
		return primaryKey;
	}

	/**
	 * Compares the argument with the stored check key.
	 */
	public boolean matchesCheckKey(ElementKey secondaryKey) {
		return secondaryKey.equals(checkKey);
	}

	/**
	 * Throws ClassCastException if the element is not a Group2.
	 */
	@Override
	public void accept(MetaElement e) throws ElementUndecryptableException {
		((Group2) e).setSuccessor(this);
	}

	public static KeyEntry read(ByteBuffer buf) {
		return new KeyEntry(buf);
	}

	public void toBytes(ByteBuffer buf) {
		buf.put((byte) 1);

		buf.putInt(version);
		primaryKey.toBytes(buf);
		secondaryKey.toBytes(buf);
		checkKey.toBytes(buf);
		payload.toBytes(buf);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((primaryKey == null) ? 0 : primaryKey.hashCode());
		result = prime * result
				+ ((secondaryKey == null) ? 0 : secondaryKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof KeyEntry))
			return false;
		KeyEntry other = (KeyEntry) obj;

		return (other.primaryKey.equals(primaryKey) &&
				other.secondaryKey.equals(secondaryKey));
	}

}
