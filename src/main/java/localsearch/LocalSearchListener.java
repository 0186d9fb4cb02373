package localsearch;

/**
 * Receives the results of a local search for a query.
 */
public interface LocalSearchListener {

	/**
	 * @return false when the listener no longer wants results for this query
	 */
	boolean addResults(String query, ResultVisitor results);

	void finishSearch(String query, ResultVisitor results);
}
