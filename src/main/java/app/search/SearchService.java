/*
 * Client for the search server that sends a request built from a folder key, search terms, sort
 * order and result range, with the message class chosen by the type of callback. Result and answer
 * callbacks send the caller's preferences and compression flag. The status callback instead sends
 * a fixed element-type filter with compression off. Each message goes over the inherited
 * connection to server type LUCENESEARCH with the callback attached.
 */
package app.search;

import client.AbstractClient;
import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeFlags;
import net.search.answer.SearchMessageFactory;
import net.search.answer.SearchElement;
import net.search.answer.SearchElementWithAnswer;
import net.search.answer.SearchElementWithChild;

public class SearchService extends AbstractClient implements SearchListener {

    public SearchService() {
        // The no-argument form passes false for suppressBadIncomingProtocol.
        this(false);
    }
    
    public SearchService(boolean suppressBadIncomingProtocol) {
        super(new SearchMessageFactory(), null, suppressBadIncomingProtocol);
    }

    @Override
    public EServerType getServerType() {
        return EServerType.LUCENESEARCH;
    }

    @Override
    public EServiceType getServiceType() {
        return EServiceType.FRONTEND;
    }

    /**
     * first_result and last_result go into the message as given; this class does not compare them.
     */
    public void search(SearchResultCallback callback, ElementKey search_folder_path_key, String search_terms, byte sort_order, int first_result, int last_result, boolean[] user_preferences, boolean compressed) {
        SearchElementWithAnswer message = new SearchElementWithAnswer(search_folder_path_key, search_terms, sort_order, first_result, last_result, user_preferences, compressed);
        connection.send(protocolFactory, getServerType(), message, callback);
    }

    public void search(SearchStatusCallback callback, ElementKey search_folder_path_key, String search_terms, byte sort_order, int first_result, int last_result) {
        // The type filter and the false compression flag are fixed here, so callers of this
        // overload cannot change them.
        SearchElementWithChild message = new SearchElementWithChild(search_folder_path_key, search_terms, sort_order, first_result, last_result, ElementTypeFlags.forType((byte) 5), false);
        connection.send(protocolFactory, getServerType(), message, callback);
    }

    public void search(SearchAnswerCallback callback, ElementKey search_folder_path_key, String search_terms, byte sort_order, int first_result, int last_result, boolean[] user_preferences, boolean compressed) {
        SearchElement message = new SearchElement(search_folder_path_key, search_terms, sort_order, first_result, last_result, user_preferences, compressed);
        connection.send(protocolFactory, getServerType(), message, callback);
    }
}
