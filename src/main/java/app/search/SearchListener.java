/*
 * Search request interface with three overloads. They differ in callback type and in whether user
 * preferences and compression are supplied. In SearchService, the callback type also decides which
 * request message is sent.
 */
package app.search;

import com.lanladex.common.domain.ElementKey;

public interface SearchListener {

    public void search(SearchResultCallback callback, ElementKey search_folder_path_key, String search_terms, byte sort_order, int first_result, int last_result, boolean[] user_preferences, boolean compressed);
    
    public void search(SearchAnswerCallback callback, ElementKey search_folder_path_key, String search_terms, byte sort_order, int first_result, int last_result, boolean[] user_preferences, boolean compressed);

    public void search(SearchStatusCallback callback, ElementKey search_folder_path_key, String search_terms, byte sort_order, int first_result, int last_result);
}
