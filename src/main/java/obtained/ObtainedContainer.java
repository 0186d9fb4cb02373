package obtained;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.localsearch.index.LocalSearchIndex;
import com.lanladex.localsearch.index.PrefixTermIndex;
import localsearch.LocalSearch;
import localsearch.LocalSearchListener;
import localsearch.ResultVisitor;
import text.QueryTerms;

/**
 * A local search below some origins: every term of the query is looked up as a prefix in the
 * origins' indexes. Runs on its own thread, reports partial results while indexes are still
 * being built, and the full results once they are all complete.
 */
public class ObtainedContainer implements LocalSearch {
	/** Milliseconds between partial results while an index is still being built. */
	private static final long PARTIAL_INTERVAL = 1000;
	private static final int FIELD_COUNT = 7;

	private final DetailState indexes;
	private final ElementKey[] origins;

	public ObtainedContainer(DetailState indexes, ElementKey[] origins) {
		this.indexes = indexes;
		this.origins = origins == null ? new ElementKey[0] : origins;
	}

	public void start(final LocalSearchListener listener, final int maxResults, final String normalizedQuery,
			final byte mode) {
		Thread search = new Thread("Local Search") {
			public void run() {
				try {
					search(listener, maxResults, normalizedQuery, mode);
				} catch (InterruptedException e) {
					// the search ends unfinished
				}
			}
		};
		search.setDaemon(true);
		search.start();
	}

	private void search(LocalSearchListener listener, int maxResults, String query, byte mode)
			throws InterruptedException {
		LocalSearchIndex[] found = new LocalSearchIndex[origins.length];
		for (int i = 0; i < origins.length; i++) {
			found[i] = indexes.getIndex(origins[i]);
		}
		while (!allComplete(found)) {
			if (!listener.addResults(query, collect(found, maxResults, query, mode))) {
				return;
			}
			for (LocalSearchIndex index : found) {
				synchronized (index) {
					if (!index.isComplete()) {
						index.wait(PARTIAL_INTERVAL);
					}
				}
			}
		}
		listener.finishSearch(query, collect(found, maxResults, query, mode));
	}

	private static boolean allComplete(LocalSearchIndex[] found) {
		for (LocalSearchIndex index : found) {
			if (!index.isComplete()) {
				return false;
			}
		}
		return true;
	}

	private static ResultVisitor collect(LocalSearchIndex[] found, int maxResults, String query, byte mode) {
		ResultVisitor results = new ResultVisitor(maxResults);
		String[] terms = QueryTerms.split(query);
		for (LocalSearchIndex index : found) {
			for (byte field = 0; field < FIELD_COUNT; field++) {
				if (mode >= 0 && mode < FIELD_COUNT && field != mode) {
					continue;
				}
				PrefixTermIndex bucket = index.getBucket(field);
				for (String term : terms) {
					bucket.visitPrefix(results, term);
				}
			}
		}
		return results;
	}
}
