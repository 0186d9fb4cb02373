/*
 * Stores user accounts in one MultiMapDatabase named "Users", through three SafeMaps chosen by
 * byte ids: name to key, key to name, and name to account. storeUser writes the account and then
 * binds its name and key in both directions. removeByKey finds the name through the key map and
 * removes the entries from all three maps. The constructor rethrows any setup failure unchanged,
 * and close shuts the database that every map uses.
 */
package userstore;

import database.support.ElementKeySerializer;
import database.support.AsymmetricKeySerializer;
import database.support.LogExceptionsStrategy;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.SafeMap;
import com.lanladex.domain.identity.users.UserAccount;

import java.io.File;

import solrira.MultiMapDatabase;
import solrira.serializer.StringSerializer;

public class UserStore {

    private MultiMapDatabase database;

    private SafeMap nameToKey;

    private SafeMap keyToName;

    private SafeMap nameToUser;

    public UserStore(File file) {
        try {
            database = new MultiMapDatabase(new LogExceptionsStrategy(), file, "Users");
            nameToKey = new SafeMap(database, NAME_KEY, new StringSerializer(), new ElementKeySerializer());
            keyToName = new SafeMap(database, KEY_NAME, new ElementKeySerializer(), new StringSerializer());
            nameToUser = new SafeMap(database, NAME_USER, new StringSerializer(), new AsymmetricKeySerializer());
        } catch (Throwable thrown) {
            // sneakyThrow throws on its own, so the original exception leaves the constructor
            // unwrapped whether it is checked or not; the throw here never completes.
            throw sneakyThrow(thrown);
        }

    }

    public ElementKey getKey(String name) {
        return (ElementKey) nameToKey.get(name);
    }

    /**
     * Synchronizing on the store makes concurrent bindName calls write both maps as a pair.
     */
    public synchronized void bindName(String name, ElementKey key) {
        nameToKey.put(name, key);
        keyToName.put(key, name);
    }

    public UserAccount getUser(String name) {
        return (UserAccount) nameToUser.get(name);
    }

    public void storeUser(UserAccount user) {
        // The account key from the same account object is what gets bound to the name.
        nameToUser.put(user.getName(), user);
        bindName(user.getName(), user.getAccountKey());
    }

    public String removeByKey(ElementKey key) {
        // An unknown key returns null and removes nothing; otherwise the name found is used to
        // clear the two name-keyed maps.
        String name = (String) keyToName.get(key);
        if (name != null) {
            keyToName.remove(key);
            nameToUser.remove(name);
            nameToKey.remove(name);
        }
        return name;

    }

    /**
     * The persisted map of the account records, by account name.
     */
    public SafeMap getUserMap() {
        return nameToUser;
    }

    public void close() {
        database.close();
    }

    // Rethrows any exception from the database setup without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the same Throwable object is rethrown as-is.
        throw (T) thrown;
    }

    /**
     * These are byte ids passed to SafeMap together with the shared database, one per map.
     */
    public final static byte NAME_KEY = 1;

    public final static byte KEY_NAME = 2;

    public final static byte NAME_USER = 0;

}
