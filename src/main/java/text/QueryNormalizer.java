package text;

import java.text.Normalizer;

/**
 * Brings a search query into the form the local index keeps its terms in: lower case, without
 * accents, words separated by single blanks.
 */
public class QueryNormalizer {

	/**
	 * @return the normalized query, or null when the query is null or holds no word
	 */
	public static String normalize(String query) {
		if (query == null) {
			return null;
		}
		String plain = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
		String result = plain.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
		return result.length() == 0 ? null : result;
	}
}
