package com.lanladex.common.domain;

import solrira.MultiMapDatabase;
import solrira.serializer.ISerializer;
import solrira.service.IPersistedMap;

/**
 * A persisted map whose database exceptions go to the common handler of LatencyTracker.
 */
public class SafeMap extends LatencyTracker {

	public SafeMap(IPersistedMap map) {
		super(map);
	}

	public SafeMap(MultiMapDatabase database, byte type, ISerializer keySerializer, ISerializer valueSerializer) {
		super(database, type, keySerializer, valueSerializer);
	}

}
