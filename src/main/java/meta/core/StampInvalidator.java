/*
 * Listener used for stamp refreshes: when an element becomes available, it refreshes that
 * element's stamp under its subscriber and meta key, then has the element fetch its reputation.
 */
package meta.core;

import app.element.Element;

import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.event.ElementEventAdapter;
import meta.element.MetaElement;

class StampInvalidator extends ElementEventAdapter {
    final MetaCore core;

    StampInvalidator(final MetaCore core) {
        this.core = core;
    }

    @Override
    public void onElementAvailable(final MetaElement metaElement) {
        final Element element = (Element) metaElement;
        this.core.getStampStore().refreshStamp(new KeyKey(element.getSubscriber(), element.getMetaKey()));
        element.fetchReputation();
    }
}
