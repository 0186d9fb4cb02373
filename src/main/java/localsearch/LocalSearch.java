package localsearch;

/**
 * A search of the local index below some origins.
 */
public interface LocalSearch {

	/**
	 * Starts the search; the listener gets the results as they come and at the end.
	 * 
	 * @param maxResults the most results reported
	 * @param normalizedQuery the query, normalized
	 * @param mode the field to search (its index bucket), or any other value for all fields
	 */
	void start(LocalSearchListener listener, int maxResults, String normalizedQuery, byte mode);
}
