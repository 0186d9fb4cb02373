/*
 * Groups a folder, an element and a sharer. Equality compares only the element and the sharer, so
 * two keys that differ just in folder are equal.
 */
package app.sharing;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;

public class ShareKey {

    public ElementKey folder;
    public ElementKey element;
    public KeyKey sharer;

    public ShareKey(ElementKey folder, ElementKey element, KeyKey sharer) {
        this.folder = folder;
        this.element = element;
        this.sharer = sharer;
    }

    @Override
    public boolean equals(Object obj) {
        ShareKey arg = (ShareKey) obj;

        if (element.equals(arg.element) && sharer.equals(arg.sharer)) {
            return true;
        }

        return false;
    }
}
