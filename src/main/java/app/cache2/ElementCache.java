/*
 * Keeps, per element key, the addresses a login was seen from, with subclasses deciding where
 * entries live through findEntry and storeEntry. store cleans an existing entry, adds the address
 * and writes it back, while remove edits the found entry in place without calling storeEntry.
 */
package app.cache2;

import app.net.address.Address;

import com.lanladex.common.domain.ElementKey;

public abstract class ElementCache {

    public void store(ElementKey key, Address address) {
        if (key == null || address == null) return;

        assert address != null;
        LoginSessions session = findEntry(key);

        if (session != null) {
            session.clean();
            session.addSession(address);
            // The cleaned and extended entry is written back even though it is the same object
            // that findEntry returned.
            storeEntry(key, session);
        } else {
            storeEntry(key, new LoginSessions(address));
        }
    }

    protected abstract LoginSessions findEntry(ElementKey key);

    protected abstract void storeEntry(ElementKey key, LoginSessions session);

    public void remove(ElementKey key, Address source) {
        assert key != null;

        if (source == null) return;
        LoginSessions session = findEntry(key);

        if (session == null) return;
        session.removeSession(source);

    }


    public LoginSessions getEntry(ElementKey key) {
        return findEntry(key);
    }

}
