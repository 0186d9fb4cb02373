/*
 * Maps element keys to LoginSessions in a plain HashMap, overriding the parent's lookup and store
 * hooks. putAll merges: a new key is stored with the given value, while for an existing key the
 * incoming sessions and times are added to the stored object.
 */
package app.sync;

import com.lanladex.common.domain.ElementKey;
import app.cache2.LoginSessions;

import java.util.Collection;
import java.util.HashMap;

public class ElementCache extends app.cache2.ElementCache {

    private HashMap entries = new HashMap();

    @Override
    protected LoginSessions findEntry(ElementKey key) {
        return (LoginSessions) entries.get(key);
    }

    @Override
    protected void storeEntry(ElementKey key, LoginSessions sessions) {
        entries.put(key, sessions);
    }

    public Collection keys() {
        return entries.keySet();
    }

    /**
     * values must hold at least keys.length entries. Null keys and values are checked only by
     * assert.
     */
    public void putAll(ElementKey[] keys, LoginSessions[] values) {
        for (int i = 0; i < keys.length; i++) {
            assert keys[i] != null && values[i] != null;
            LoginSessions sessions = findEntry(keys[i]);
            if (sessions == null) {
                storeEntry(keys[i], values[i]);
            } else {
                sessions.addSessions(values[i].getSessions(), values[i].getTimes());
            }
        }
    }

    public void clear() {
        entries.clear();
    }
}
