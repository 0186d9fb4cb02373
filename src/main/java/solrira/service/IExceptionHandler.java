package solrira.service;

import solrira.exception.DatabaseException;

/**
 * An exception handler can be set to a {@link IPersistedMap}
 */
public interface IExceptionHandler<K, V> {
    /**
     * Is called when an exception occurs while working with the database
     *
     * @param map       the map that encountered the exception
     * @param exception the exception that occurred
     */
    void handleException(IPersistedMap<K, V> map, DatabaseException exception);
}
