/*
 * Value callback that sorts element keys by type into two caller-owned collections. Types 6 and 9
 * go into a list, which keeps order and duplicates; type 5 goes into a set, which merges
 * duplicates.
 */
package app.element;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.ValueCallback;

import java.util.ArrayList;
import java.util.HashSet;

class KeyCollector implements ValueCallback {
final FolderElement2 element;
	private final ArrayList nodeKeys;
	private final HashSet leafKeys;
	KeyCollector(FolderElement2 element, ArrayList nodeKeys,
			HashSet leafKeys) {
		super();
		this.element = element;
		this.nodeKeys = nodeKeys;
		this.leafKeys = leafKeys;
	}

	public void collect(KeyKey keyKey) {
		if (keyKey.elem.isOfTypes((byte) 6, (byte) 9)) {
			nodeKeys.add(keyKey.elem);
		} else if (keyKey.elem.isOfType((byte) 5)) {
			leafKeys.add(keyKey.elem);
		} else
			assert keyKey.elem.isOfTypes((byte) 34,
					(byte) 10);
	}

	public void accept(Object keyKey) {
		collect((KeyKey) keyKey);
	}
}
