/*
 * Keeps, per owner key, a map from element key to stamp. The map is persisted through SafeMap
 * under table byte 4 and mirrored in stampMaps, so each owner's map is loaded from the database
 * once and reused until removeElement or clear2 drops it. A stamp of Integer.MAX_VALUE marks a
 * deleted element: putStamps reports such elements to the DeleteListener, and getStamp throws
 * ElementDeletedException for them.
 */
package com.lanladex.domain.meta.storage.database.stamp;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.SafeMap;
import com.lanladex.domain.meta.exception.ElementDeletedException;

import database.support.ElementKeySerializer;
import app.logging.ErrorReporter;
import gnu.trove.TLongIntHashMap;
import gnu.trove.TLongObjectHashMap;

import java.util.ArrayList;
import java.util.Iterator;

import lombok.SneakyThrows;

import solrira.MultiMapDatabase;

public class StampIndex extends SafeMap {
	private DeleteListener deleteListener;
	private TLongObjectHashMap stampMaps;

	public StampIndex(MultiMapDatabase db,DeleteListener deleteListener) {
		super(db, (byte) 4,new ElementKeySerializer(), new StampMapSerializer());
		this.deleteListener = deleteListener;
		this.stampMaps = new TLongObjectHashMap();
		
	}

	public void putStamps(ElementKey userKey, ElementStampTupel[] stamps) {
		// Deleted keys are collected under the lock and reported after it is released, so listener
		// code never runs while this index is locked.
		ArrayList deletes= null;
		synchronized(this){
			TLongIntHashMap stampMap = getStampMap(userKey);
			boolean modified = false;
			for (ElementStampTupel tupel : stamps) {
				if(tupel.stamp==Integer.MAX_VALUE){
					if(deletes==null){
						deletes=new ArrayList();
					}
					deletes.add(tupel.elem);
				}
				// Trove's put returns the previous value, or 0 when there was none, so a new
				// element with stamp 5 counts as modified because 0 differs from 5.
				int oldStamp = stampMap.put(tupel.elem.toLong(), tupel.stamp);
				// A lower incoming stamp is logged but still stored; for example, an old stamp of
				// 7 and a new stamp of 3 produces a warning and leaves 3 in the map.
				if (oldStamp > tupel.stamp) {
					ErrorReporter.getLogger().warning("Stamp inversion, owner "+userKey+", elem: "+tupel.elem+", existing stamp: "+oldStamp+", new stamp: "+tupel.stamp);
				}
				modified |= oldStamp != tupel.stamp;
			}
			// The whole owner map is rewritten only when some stamp changed, but deletions are
			// reported even when nothing changed.
			if (modified) {
				super.put(userKey, stampMap);
			}
		}
		if (deletes != null) {
			for (Iterator iterator = deletes.iterator(); iterator.hasNext();) {
				ElementKey key=(ElementKey) iterator.next();
				deleteListener.notifyDeleted(new KeyKey(userKey,key));
			}
		}
	}

	/**
	 * Updates only the in-memory map; the database sees the change when a later putStamps that
	 * alters a stamp persists this owner's map.
	 */
	public synchronized void putStamp(KeyKey keyKey, int stamp) {
		TLongIntHashMap stampMap = getStampMap(keyKey.user);
		stampMap.put(keyKey.elem.toLong(), stamp);
	}

	/**
	 * Looks first in the in-memory cache, then in the database, and finally creates a new empty
	 * map. The result is cached in all three cases, so a new empty map is held in memory but not
	 * written.
	 */
	private TLongIntHashMap getStampMap(ElementKey userKey) {
		long key = userKey.toLong();
		TLongIntHashMap stampMap = (TLongIntHashMap) this.stampMaps.get(key);
		if (stampMap == null) {
			stampMap = (TLongIntHashMap) super.get(userKey);
			if (stampMap == null) {
				stampMap = new TLongIntHashMap(10);
			}
			stampMaps.put(key, stampMap);
		}
		return stampMap;
	}

	@SneakyThrows
	public synchronized int getStamp(KeyKey keyKey) {
		long key = keyKey.elem.toLong();
		TLongIntHashMap stampMap = getStampMap(keyKey.user);
		// An unknown element yields 0.
		int stamp = stampMap.get(key);
		if(stamp==Integer.MAX_VALUE){
			throw new ElementDeletedException(keyKey);
		}
		return stamp;

	}

	public String toString() {
		return "Stampindex\n";

	}

	/**
	 * Notifies deletion, then removes the persisted map and the in-memory map in stampMaps.
	 */
	public synchronized void removeElement(ElementKey elemKey) {
		notifyDeleted(new KeyKey(elemKey));
		getStampMap(elemKey);
		super.remove(elemKey);
		stampMaps.remove(elemKey.toLong());
	}

	public void notifyDeleted(KeyKey key) {
		this.deleteListener.notifyDeleted(key);
		
	}

	/**
	 * Only the in-memory maps are dropped; persisted maps are reloaded on the next access.
	 */
	public synchronized void clear2() {
		stampMaps.clear();	
	}

}
