/*
 * Routes search and query calls to two lazily created search services, decoding the packed flag
 * byte into a boolean array before each call that takes flags. The three query methods and
 * queryNames use the primary writer, and all search overloads use the secondary one.
 * Answer-callback searches whose path contains "[", "]" or ":" are first wrapped in a
 * CallbackAdapter, so their result reaches the caller through onSearchFinished.
 */
package app.dispatch2;

import app.search.SearchAnswerCallback;
import app.search.SearchListener;
import app.search.SearchResultCallback;
import app.search.SearchService;
import app.search.SearchStatusCallback;

import search.api.ElementBatchListener;
import search.api.KeyResultListener;
import search.api.SearchRequests;
import search.api.SizeListener;
import search.api.TagListener;

import com.lanladex.common.domain.SearchFlags;
import com.lanladex.common.domain.ElementKey;

public class ElementWriter {
	private search.api.SearchService primaryWriter;

	private SearchService secondaryWriter;

	/**
	 * Creates the service on first use while holding this object's lock, so concurrent callers all
	 * get the same instance.
	 */
	public synchronized SearchRequests getPrimaryWriter() {
		if (primaryWriter == null) {
			primaryWriter = new search.api.SearchService(true);
		}
		return primaryWriter;
	}

	public synchronized SearchListener getSecondaryWriter() {
		if (secondaryWriter == null) {
			secondaryWriter = new SearchService(true);
		}
		return secondaryWriter;
	}

	public void search(SearchAnswerCallback container, ElementKey start, String path, byte bs, int cert, int sortby, byte flags, boolean unique) {
		// For example, "a[1]" or "x:y" takes the adapter branch, while "a/b" goes straight to the
		// secondary writer with the decoded flags.
		boolean[] n = SearchFlags.decodeFlags(flags);
		// paths using bracket or colon syntax are answered through the result adapter
		if (path.contains("[") || path.contains("]") || path.contains(":")) {
			// Searches again with the same arguments, this time through a CallbackAdapter, so the
			// result arrives as onSearchResult and is forwarded to the container as
			// onSearchFinished.
			search(new CallbackAdapter(this, container), start, path, bs, cert, sortby, flags, unique);
		} else
			getSecondaryWriter().search(container, start, path, bs, cert, sortby, n, unique);
	}

	/**
	 * Only start, path, bs, cert and sortby are passed on, so flags and unique have no effect on
	 * this overload.
	 */
	public void search(SearchStatusCallback container, ElementKey start, String path, byte bs, int cert, int sortby, byte flags, boolean unique) {
		getSecondaryWriter().search(container, start, path, bs, cert, sortby);
	}

	public void search(SearchResultCallback container, ElementKey start, String path, byte bs, int cert, int sortby, byte flags, boolean unique) {
		boolean[] n = SearchFlags.decodeFlags(flags);
		getSecondaryWriter().search(container, start, path, bs, cert, sortby, n, unique);
	}

	public void queryBlocks(KeyResultListener container, ElementKey start, int cert, int sortby, byte flags, boolean unique) {
		boolean[] n = SearchFlags.decodeFlags(flags);
		getPrimaryWriter().queryBlocks(container, start, cert, sortby, n, unique);
	}

	public void queryRanges(ElementBatchListener container, ElementKey start, int cert, int sortby, int b, byte flags, boolean unique) {
		boolean[] n = SearchFlags.decodeFlags(flags);
		getPrimaryWriter().queryRanges(container, start, cert, sortby, b, n, unique);
	}

	/**
	 * Here the byte parameter named cert is what gets decoded into the flag array, and that array
	 * is passed to queryKinds before sortby.
	 */
	public void queryKinds(SizeListener container, ElementKey start, int bs, byte cert, int sortby, boolean unique) {
		boolean[] n = SearchFlags.decodeFlags(cert);
		getPrimaryWriter().queryKinds(container, start, bs, n, sortby, unique);
	}

	public void queryNames(TagListener container, ElementKey start, String[] path, byte flags) {
		// An empty path array sends no query at all, so the listener is never called.
		if(path.length>0){
			boolean[] n = SearchFlags.decodeFlags(flags);
			getPrimaryWriter().queryNames(container, start, path, n);
		}
	}
}
