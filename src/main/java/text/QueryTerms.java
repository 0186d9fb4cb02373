package text;

/**
 * Splits a normalized query into its terms.
 */
public class QueryTerms {

	/**
	 * @return the words of the query; none for a null or blank query
	 */
	public static String[] split(String normalizedQuery) {
		if (normalizedQuery == null || normalizedQuery.trim().length() == 0) {
			return new String[0];
		}
		return normalizedQuery.trim().split("\\s+");
	}
}
