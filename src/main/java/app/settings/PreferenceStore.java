/*
 * Key-value contract that Settings uses to load and store its settings sections.
 */
package app.settings;

import java.io.IOException;

public interface PreferenceStore {
    void setProperty(String key, Object value);

    Object getProperty(String key);

    void close() throws IOException;
}
