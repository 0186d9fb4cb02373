/*
 * Routes static clear and updateCounts calls to one shared KeyRefCounter, so every caller updates
 * the same counts.
 */
package app.element3;

import com.lanladex.common.domain.ElementKey;

import java.util.Collection;

public class KeyRefCounterFacade {

    private static KeyRefCounter instance = new KeyRefCounter();

    public static void clear() {
        instance.clear();
    }

    public static boolean updateCounts(ElementKey[] keys, ElementKey usrKey, Collection targetKeys) {
        return instance.updateCounts(keys, usrKey, targetKeys);
    }

}
