/*
 * Runs a remote search and loads its results page by page. A constructor stores the query and its
 * normalized form. A null query marks the context completed at once. Otherwise startSearch
 * requests name suggestions, which come back through a SearchListener into onTag, and
 * loadCurrentKey leads to loadKey, which asks the item cache for a result page with this object as
 * the callback. onGroup and onSearchFinished record morePages and lastPage from the descriptor and
 * then load it into the last entry of the container's context array. create picks the subclass by
 * mode.
 */
package app.search2;

import app.model.Bundle;
import app.model.NamedEntry;
import app.search.SearchAnswerCallback;
import application.ClientApplication;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.service.context.BaseContext;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.container.PagedContainer;
import metadata.RootDescriptor;
import com.lanladex.service.context.PagedItemContext;
import search.api.GroupListener;
import search.api.TagListener;
import text.QueryNormalizer;
import text.QueryTerms;

/**
 * This class loads the results to offer them to the presentation in parts.
 */
public class WorldSearchContext extends PagedItemContext implements
		SearchAnswerCallback, GroupListener, TagListener {

	private String query;
	private String normalizedQuery;
	/**
	 * Starts as an empty array and is replaced as a whole by each onTag call.
	 */
	private String[] suggestions = new String[0];
	/**
	 * Both flags are protected so that subclass callbacks can set them from their own descriptors.
	 */
	protected boolean morePages = false;
	protected boolean lastPage;

	public WorldSearchContext(String query, byte mask) {
		// Passes a fresh counter array of seven zeros.
		this(query, mask, new int[7]);
	}

	public WorldSearchContext(String query, final byte mode,
			int[] numberOfEntries) {
		// Mode -2 is stored as 0; the title is a fixed search message when there is no query, and
		// a prefix message plus the query otherwise.
		super(query == null ? Messages.getString("WorldSearchContext.Search") :
				Messages.getString("WorldSearchContext.2") + query,
				mode == -2 ? (byte) 0 : mode, numberOfEntries, new PagedContainer(Messages
						.getString("WorldSearchContext.1")));
		this.query = query;
		this.normalizedQuery = QueryNormalizer.normalize(query);
		if (query == null) {
			markCompleted();
		} else {
			startSearch();
			loadCurrentKey();
		}
	}

	protected WorldSearchContext(String query, byte mode, int[] notableCounters,
			PagedContainer... container) {
		super(mode, notableCounters, container);
		this.query = query;
		this.normalizedQuery = QueryNormalizer.normalize(query);
		if (query == null) {
			markCompleted();
		} else {
			startSearch();
			loadCurrentKey();
		}
	}

	/**
	 * Mode 5 builds a WorldSearchUserContext and mode 6 a WorldSearchGroupContext. Any other mode,
	 * including -2, goes to the base constructor, which maps -2 to 0.
	 */
	public static BaseContext create(byte mode, int[] numberOfDescriptors, String query) {
		if (mode == 5)
			return new WorldSearchUserContext(query, numberOfDescriptors);
		else if (mode == 6)
			return new WorldSearchGroupContext(query, numberOfDescriptors);
		else
			return new WorldSearchContext(query, mode, numberOfDescriptors);
	}

	public String getQuery() {
		return query;
	}

	/**
	 * Asks for names under the parent of the root item, using the normalized query split into
	 * terms and filtered by the current mode.
	 */
	private void startSearch() {
		ElementKey rootKey = ItemModel.getRootItem().getParentKey();
		String[] terms = QueryTerms.split(normalizedQuery);
		ClientApplication.getItemCache().queryNames(new SearchListener(this), rootKey, terms, getMode());
	}

	/**
	 * Takes the bundle slot for the current mode, copies the entry names into a new array and
	 * sends a partial update.
	 */
	public void onTag(Bundle bundle) {
		NamedEntry[] descriptors = bundle.getSlot(getMode()).getEntries();
		String[] stringArray = new String[descriptors.length];
		for (int i = 0; i < descriptors.length; i++) {
			stringArray[i] = descriptors[i].getName();
		}
		suggestions = stringArray;
		notifyListener(false);
	}

	public void onGroup(RootDescriptor descriptor) {
		if (descriptor != null) {
			morePages = descriptor.isEnabled();
			lastPage = descriptor.toContainer(getMode()).isLastPage();

			// The index is the context array length minus one, so the descriptor always fills the
			// last entry.
			super.loadAt(getContainer().getContextArray().length - 1, descriptor);
		}
	}

	public void onSearchFinished(RootDescriptor rd) {
		if (rd != null) {
			morePages = rd.isEnabled();
			lastPage = rd.toContainer(getMode()).isLastPage();

			super.loadAt(getContainer().getContextArray().length - 1, rd);
		}
	}

	@Override
	protected void loadKey(ElementKey primaryKey) {
		// No request is sent while the normalized query is null. Folders are ignored when the user
		// is not logged in, and offset and count come from the paged base class.
		if (normalizedQuery != null) {
			boolean ignoreFolders = !isLoggedIn();
			ClientApplication.getItemCache().search(this, primaryKey, normalizedQuery, (byte) 0,
					getDefaultOffset(), getDefaultCount(), getMode(),
					ignoreFolders);
		}
	}

	@Override
	public int getPageSize() {
		return 100;
	}
}
