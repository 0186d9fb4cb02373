package localsearch;

import com.lanladex.common.domain.ElementLink;

import gnu.trove.TObjectIntHashMap;
import gnu.trove.TObjectIntProcedure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Collects the links a search visits with their ranks; a link visited under several terms adds
 * the ranks up. getLinks gives the best first.
 */
public class ResultVisitor implements TObjectIntProcedure {
	private final TObjectIntHashMap ranks = new TObjectIntHashMap();
	private final int maxResults;

	/**
	 * @param maxResults the most links getLinks returns
	 */
	public ResultVisitor(int maxResults) {
		this.maxResults = maxResults;
	}

	public synchronized boolean execute(Object link, int rank) {
		ranks.adjustOrPutValue(link, rank, rank);
		return true;
	}

	public synchronized ElementLink[] getLinks() {
		List<Object> links = new ArrayList<Object>();
		for (Object link : ranks.keys()) {
			links.add(link);
		}
		Collections.sort(links, new Comparator<Object>() {
			public int compare(Object a, Object b) {
				return ranks.get(b) - ranks.get(a);
			}
		});
		int count = Math.min(links.size(), maxResults);
		return links.subList(0, count).toArray(new ElementLink[count]);
	}
}
