/*
 * A callback that sets flag[0] when any key it visits equals the world key, so a caller can test
 * for world sharing through forEachSharedKey. Nothing in this class clears the flag, so once it is
 * true it stays true.
 */
package app.sharing;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.ValueCallback;

class WorldShareListener implements ValueCallback {
    final ShareManager manager;

    WorldShareListener(ShareManager manager, boolean[] flagged) {
        this.manager = manager;

        flag = flagged;
    }

    public void onKey(KeyKey key) {
        if (key.equals(KeyKey.WORLD)) {
            flag[0] = true;
        }
    }

    @Override
    public void accept(Object key) {
        onKey((KeyKey) key);
    }

    private final boolean[] flag;
}
