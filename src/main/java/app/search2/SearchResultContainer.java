/*
 * Holds the wrapped result links for a local search.
 */
package app.search2;

import com.lanladex.common.domain.ElementLink;
import com.lanladex.service.model.container.AbstractContextList;
import java.util.ArrayList;
import localsearch.ResultVisitor;
import wrappers.ResolvedLinkWrapper;

/**
 * Exposes the search results that were retrieved locally to the
 * presentation logic.
 */
public class SearchResultContainer extends AbstractContextList {

	private ArrayList elements;

	public SearchResultContainer() {
		elements = new ArrayList();
	}

	/**
	 * Each link is wrapped with this container as its owner. The field is swapped only after the
	 * new list is full, and an empty link array gives an empty list.
	 */
	public void setElements(ResultVisitor list) {
		ElementLink[] resolvedLinks = list.getLinks();
		ArrayList newList = new ArrayList(resolvedLinks.length);
		for (ElementLink resolvedLink : resolvedLinks) {
			newList.add(new ResolvedLinkWrapper(this, resolvedLink));
		}
		elements = newList;
	}
}
