/*
 * Keeps all table stamps in one long-to-int map, persisted under a single string key in SafeMap
 * table byte 3. The map is loaded once in the constructor and rewritten whole whenever setStamp
 * changes a value.
 */
package com.lanladex.domain.meta.storage.database.stamp;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.SafeMap;

import gnu.trove.TLongIntHashMap;
import gnu.trove.TLongIntIterator;

import solrira.MultiMapDatabase;
import solrira.serializer.StringSerializer;

public class TableStampIndex {
	private TLongIntHashMap stamps;
	private SafeMap store;

	public TableStampIndex(MultiMapDatabase db) {
		this.store = new SafeMap(db, (byte) 3, new StringSerializer(), new StampMapSerializer());
		// The concatenation gives the key "tablestamps3", and a missing record starts an empty
		// map.
		stamps = (TLongIntHashMap) this.store.get("tablestamps" + 3);
		if (stamps == null) {
			stamps = new TLongIntHashMap();
		}
	}

	public int getStamp(ElementKey keyKey) {
		// Returns 0 for an unknown key, which fetchStamp treats as nothing stored.
		return stamps.get(keyKey.toLong());
	}

	public synchronized void setStamp(ElementKey sfid, int stamp) {
		int oldStamp = stamps.put(sfid.toLong(), stamp);
		// Unchanged values skip the database write.
		if (oldStamp != stamp) {
			this.store.put("tablestamps" + 3, stamps);
		}
	}

	public String toString() {
		String res = "IndexIndex, contents:\n";
		TLongIntIterator it = stamps.iterator();
		while (it.hasNext()) {
			it.advance();
			res += "\t" + it.key() + "\t" + it.value() + "\n";
		}
		return res;
	}

}
