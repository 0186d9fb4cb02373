/*
 * Normalises two element keys into an ordered pair using compareTo, so (A,B) and (B,A) hold the
 * same first and second and are equal with equal hashes. This lets them serve as map keys for a
 * relation regardless of key order.
 */
package com.lanladex.domain.identity.relation;

import com.lanladex.common.domain.ElementKey;

public class KeyPair {

	private ElementKey first;
	private ElementKey second;

	public KeyPair(ElementRelation relation) {
		this(relation.getKeys()[0], relation.getKeys()[1]);
	}

	public KeyPair(ElementKey key1, ElementKey key2) {
		if (key1.compareTo(key2) > 0) {
			ElementKey tmp = key2;
			key2 = key1;
			key1 = tmp;
		}
		this.first = key1;
		this.second = key2;
	}

	@Override
	public int hashCode() {
		return first.hashCode() ^ second.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		KeyPair other = (KeyPair) o;
		if (first.equals(other.first) && second.equals(other.second)) {
			return true;
		}
		return false;
	}

}
