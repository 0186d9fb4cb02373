package obtained;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.localsearch.index.LocalSearchIndex;

import java.util.HashMap;
import java.util.Map;

/**
 * The local search indexes, one per origin element; built on first use.
 */
public class DetailState {
	private final Map<ElementKey, LocalSearchIndex> indexes = new HashMap<ElementKey, LocalSearchIndex>();

	/**
	 * @return the index of the items below the origin; a new one starts indexing
	 */
	public synchronized LocalSearchIndex getIndex(ElementKey origin) {
		LocalSearchIndex index = indexes.get(origin);
		if (index == null) {
			index = new LocalSearchIndex(origin);
			indexes.put(origin, index);
		}
		index.refresh();
		return index;
	}
}
