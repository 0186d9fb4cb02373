/*
 * Defines how one key is turned into a MetaElement through a resolver and a filter, and offers
 * three shared ready-made instances.
 */
package app.element3;

import action.ElementAction;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementException;
import fetch.ElementResolver;
import meta.element.MetaElement;

public interface FetchStrategy {

    MetaElement execute(ElementResolver resolver, ElementAction filter, KeyKey key) throws ElementException;


    FetchStrategy ANY_ACCESS = new FetchByKey();

    FetchStrategy DIRECT = new FetchCached();


    /**
     * ElementKeySet.createKeys uses this strategy.
     */
    FetchStrategy CHECKED = new FetchBlocking();


}
