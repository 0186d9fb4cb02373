/*
 * Wraps one local search in a context that the presentation can watch. The constructor checks the
 * login, normalizes the query, gets a LocalSearch for the perspective's local-search variant and
 * starts it with this object as the listener. Results then arrive through addResults (partial) and
 * finishSearch (final). Each of these replaces the container's contents and notifies listeners.
 * Callbacks are accepted only when their query string equals the stored normalized query, so
 * answers for any other query are ignored.
 */
package app.search2;

import application.ClientApplication;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.service.context.BaseContext;
import com.lanladex.service.context.EPerspective;
import com.lanladex.service.model.NotLoggedInModelException;
import com.lanladex.service.model.container.ContextMarker;
import localsearch.LocalSearch;
import localsearch.LocalSearchListener;
import localsearch.ResultVisitor;
import text.QueryNormalizer;

public class LocalSearchContext extends BaseContext implements LocalSearchListener {

	private LocalSearch localSearch;
	private SearchResultContainer results;
	private EPerspective localPerspective;
	private ElementKey[] searchKeys;
	private byte type;
	private String normalizedQuery;
	private boolean finished;

	public LocalSearchContext(EPerspective localPerspective, byte mode) throws NotLoggedInModelException {
		this(null, localPerspective, mode);
	}

	public LocalSearchContext(String query, EPerspective localPerspective,
			byte mode, ElementKey... localSearchMarkers) throws NotLoggedInModelException {
		// The title is a fixed message, with ": " and the raw query appended only when a query is
		// given.
		super(Messages.getString("LocalSearchContext.0") +
				(query == null ? "" : ": " + query));
		// When not logged in, the constructor throws before any field is set or any search is
		// requested.
		if (ClientApplication.getNetworkHandler().isLoggedIn()) {
			normalizedQuery = QueryNormalizer.normalize(query);
			// The parameter is replaced by its local-search variant here, so the MY_FILES check
			// below and the stored field both use that variant.
			localPerspective = localPerspective.getLocalSearchPerspective();
			this.type = mode;
			this.localPerspective = localPerspective;
			// Under MY_FILES the markers are dropped, so both the search call and searchKeys
			// receive null.
			if (localPerspective == EPerspective.MY_FILES)
				localSearchMarkers = null;
			this.searchKeys = localSearchMarkers;
			this.results = new SearchResultContainer();
			localSearch = ClientApplication.getInstance().search(localPerspective, localSearchMarkers);

			// If normalization yields null, the context is finished at once and no search is
			// started, although the LocalSearch has still been obtained.
			if (normalizedQuery == null) {
				finished = true;
			} else {
				finished = false;
				localSearch.start(this, 200, normalizedQuery, mode);
			}
		} else {
			throw new NotLoggedInModelException();
		}
	}

	@Override
	synchronized public ContextMarker getContainer() {
		return results;
	}

	/**
	 * Returns false once the search is finished or when the query does not match; query must be
	 * non-null because equals is called on it. The false flag to notifyListener marks a partial
	 * update.
	 */
	public boolean addResults(String query, ResultVisitor elements) {
		if (finished == false && query.equals(normalizedQuery)) {
			results.setElements(elements);
			notifyListener(false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike addResults, this does not check the finished flag; it sets the flag, so later
	 * addResults calls are refused, and it notifies with true.
	 */
	public void finishSearch(String query, ResultVisitor elements) {
		if (query.equals(normalizedQuery)) {
			finished = true;
			results.setElements(elements);
			notifyListener(true);
		}
	}
}
