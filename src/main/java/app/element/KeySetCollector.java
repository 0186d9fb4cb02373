/*
 * Value callback that adds each received value, cast to KeyKey, to a set supplied at construction;
 * a value of another type makes the cast throw.
 */
package app.element;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.ValueCallback;

import java.util.Set;

class KeySetCollector implements ValueCallback {
    final Element owner;
    private final Set keys;

    KeySetCollector(Element owner, Set keys) {
        this.owner = owner;
        this.keys = keys;
    }

    public void add(KeyKey key) {
        this.keys.add(key);
    }

    public void accept(Object value) {
        this.add((KeyKey) value);
    }
}
