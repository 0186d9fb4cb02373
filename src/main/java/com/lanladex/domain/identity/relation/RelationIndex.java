/*
 * Indexes relations by KeyPair in three maps: direct and group maps of pair to relation, and
 * relationsByKey, which maps a key to its own map of pair to relation. add chooses the map from
 * the owner and the other side's group type. removeRelation and put choose by the other key's
 * element type, the relation's typed key and the other key. Mutators and getRelationsByKey are
 * synchronized, but the three other getters are not and return the live maps or key set.
 */
package com.lanladex.domain.identity.relation;

import com.lanladex.common.domain.ElementKey;

import java.util.Collection;
import java.util.HashMap;

public class RelationIndex {

	private HashMap directRelations = new HashMap ();
	private HashMap groupRelations = new HashMap ();
	private HashMap relationsByKey = new HashMap ();

	public synchronized void clear () {
		directRelations.clear ();
		groupRelations.clear ();
		relationsByKey.clear ();
	}

	public synchronized void removeRelation (ElementRelation relation, KeyPair pair, ElementKey other) {
		if (other.getElementType () == 11) {
			if (relation.getTypedKey () == null) //no typed key, it's a direct relation
				directRelations.remove (pair);
			else
				groupRelations.remove (pair);
		}
		// The inner map is removed when it empties, so getIndexedKeys lists only keys that still
		// have relations.
		HashMap other_rels = (HashMap) relationsByKey.get (other);
		if (other_rels != null) {
			other_rels.remove (pair);
			if (other_rels.isEmpty ()) {
				relationsByKey.remove (other);
			}
		}
	}

	/**
	 * Puts a newer card in place of the one stored under pair, in the maps removeRelation takes it
	 * from. A pair not indexed there stays out; add is what indexes a card.
	 */
	public synchronized void put (ElementRelation relation, KeyPair pair, ElementKey other) {
		if (other.getElementType () == 11) {
			HashMap rels = relation.getTypedKey () == null ? directRelations : groupRelations;
			if (rels.containsKey (pair))
				rels.put (pair, relation);
		}
		HashMap other_rels = (HashMap) relationsByKey.get (other);
		if (other_rels != null && other_rels.containsKey (pair)) {
			other_rels.put (pair, relation);
		}
	}

	/**
	 * Returns true only when pair was not yet in the chosen map. A false result still replaces the
	 * stored relation with this one.
	 */
	public synchronized boolean add (ElementKey owner, KeyPair pair, ElementRelation relation) {
		if (owner.isGroupType ()) {
			HashMap other_rels = (HashMap) relationsByKey.get (owner);
			if (other_rels == null) {
				other_rels = new HashMap ();
				relationsByKey.put (owner, other_rels);
			}
			if (other_rels.put (pair, relation) == null) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			if (relation.getOther (owner).isGroupType ()) {
				if (groupRelations.put (pair, relation) == null) { // == null -> not contained
					return true;
				}
				else {
					return false;
				}
			}
			else {
				if (directRelations.put (pair, relation) == null) {
					return true;
				}
				else {
					return false;
				}
			}
		}
	}

	public HashMap getDirectRelations () {
		return directRelations;
	}

	public HashMap getGroupRelations () {
		return groupRelations;
	}

	public Collection getIndexedKeys () {
		return relationsByKey.keySet ();
	}

	public synchronized HashMap getRelationsByKey (ElementKey other) {
		return (HashMap) relationsByKey.get (other);
	}

	/**
	 * Uses non-short-circuit |, so all three removals run even after one succeeds. It returns true
	 * if any of them removed something, and drops link's whole inner map, not just one pair.
	 */
	public synchronized boolean removeRelations (ElementKey key, ElementKey link) {
		return relationsByKey.remove (link) != null
			| directRelations.remove (new KeyPair (key, link)) != null
			| groupRelations.remove (new KeyPair (key, link)) != null;
	}
}
