/*
 * Delegates every call to an IPersistedMap, either passed in or created from a MultiMapDatabase.
 * contains, get, put, remove and visit catch DatabaseException and pass it to handleException.
 * Where a result is due they then return false or null. clear, getStats, closeDB and
 * setAutoCompact call the map directly, with no handling of their own.
 */
package com.lanladex.common.domain;

import com.lanladex.common.exception.ApplicationRuntimeException;

import app.logging.ErrorReporter;
import config.LocalTestConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import solrira.MultiMapDatabase;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;
import solrira.exception.DatabaseException;
import solrira.internal.index.Stats;
import solrira.serializer.ISerializer;
import solrira.service.IPersistedMap;
import solrira.service.IVisitor;

/**
 * Wraps a persisted map and routes its database exceptions to a common handler.
 */
public class LatencyTracker {
	private static final Log log = LogFactory.getLog(LatencyTracker.class);

	private IPersistedMap map;

	public LatencyTracker(IPersistedMap map) {
		this.map = map;
	}

	public LatencyTracker(MultiMapDatabase database, byte type, ISerializer keySerializer, ISerializer valueSerializer) {
		// Creates the map in the given database with the type byte and the key and value
		// serializers.
		this(database.createMap(type, keySerializer, valueSerializer));
	}

	/**
	 * Other failures go to ErrorReporter. The exception is a file-operation error while
	 * LocalTestConfig.FAIL_ON_FILE_ERRORS is set, which is rethrown as an unchecked
	 * ApplicationRuntimeException.
	 */
	public void handleException(DatabaseException e) {
		if (e instanceof DatabaseClosedDatabaseException) {
			// a closed database is taken as a sign of shutdown
			log.info(e.toString()+", assuming shutdown");
		} else {
			if( LocalTestConfig.FAIL_ON_FILE_ERRORS && e instanceof BasicFileOperationDatabaseException )
				throw new ApplicationRuntimeException(e);
			else
				ErrorReporter.reportError(e);
		}
	}

	public boolean contains(Object key) {
		try {
			return map.contains(key);
		} catch (DatabaseException e) {
			handleException(e);
		}
		// Reached only after a handled exception, so a caller gets the same false it would get for
		// an absent key.
		return false;
	}

	public Object get(Object key) {
		try {
			return map.get(key);
		} catch (DatabaseException e) {
			handleException(e);
		}
		// Reached only after a handled exception, so a caller gets the same null it would get for
		// a missing entry.
		return null;
	}

	public void put(Object key, Object value) {
		try {
			map.put(key, value);
		} catch (DatabaseException e) {
			handleException(e);
		}
	}

	public void remove(Object key) {
		try {
			map.remove(key);
		} catch (DatabaseException e) {
			handleException(e);
		}
	}

	public void visit(IVisitor visitor) {
		try {
			map.visit(visitor);
		} catch (DatabaseException e) {
			handleException(e);
		}
	}

	/**
	 * No handling here, so callers must deal with the two declared exceptions themselves.
	 */
	public void clear() throws BasicFileOperationDatabaseException, DatabaseClosedDatabaseException {
		map.clear();
	}

	public Stats getStats() {
		return map.getStats();
	}

	public void closeDB() {
		map.closeDB();
	}

	public void setAutoCompact(boolean autocompact) {
		map.setAutoCompact(autocompact);
	}

}
