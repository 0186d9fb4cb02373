/*
 * Preference store backed by a single-map database named Prefs in the given directory, with string
 * keys and values written by the shared object serializer.
 */
package app.settings;

import com.lanladex.common.domain.SafeMap;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import database.support.LogExceptionsStrategy;

import java.io.File;

import app.logging.ErrorReporter;
import solrira.SingleMapDatabase;
import solrira.exception.BasicFileOperationDatabaseException;
import solrira.serializer.StringSerializer;

public class PrefsStore implements PreferenceStore {

    private SafeMap store;

    public PrefsStore(File prefsDir) throws InterruptedException, BasicFileOperationDatabaseException {
        SingleMapDatabase db = new SingleMapDatabase(new LogExceptionsStrategy(), prefsDir, "Prefs", new StringSerializer(),
                ObjectSerializer.INSTANCE);
        store = new SafeMap(db);
    }

    public Object getProperty(String key) {
        try {
            // A ClassCastException is reported and turned into null, so the Settings getters then
            // create a fresh default section.
            return store.get(key);
        } catch (ClassCastException e) {
            ErrorReporter.reportError(e);
            return null;
        }
    }

    public void setProperty(String key, Object value) {
        // A null value deletes the key rather than storing null.
        if (value == null) {
            store.remove(key);
        } else {
            store.put(key, value);
        }
    }

    public void close() {
        store.closeDB();
    }

}
