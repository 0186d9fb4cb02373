/*
 * Supplies signature checks with the key accessor for a key bearer by opening elements through the
 * core's transactional cache. A bearer of element type 11 is itself the accessor. Otherwise the
 * bearer is looked up as a member of the group named by the subscriber key, either in the group's
 * key tree or, when there is none, in the group element reached through its second key. Element
 * failures and interrupts both surface as KeyBearerNotAvailableException.
 */
package meta.core;

import app.element.UserElement;

import app.access2.Group2;
import app.access2.GroupElement;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.KeyAccessor;
import com.lanladex.common.rmi.signature.KeyBearerNotAvailableException;
import com.lanladex.common.rmi.signature.KeyBearerProvider;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

final class CoreKeyBearerProvider implements KeyBearerProvider {
    final MetaCore core;

    CoreKeyBearerProvider(final MetaCore core) {
        this.core = core;
    }

    public KeyAccessor findKeyAccessor(final ElementKey keyBearerKey, final ElementKey subscriber) throws KeyBearerNotAvailableException {
        try {
            // Keeps the InterruptedException catch below legal, since no call here declares it.
            if (false) throw (InterruptedException) null;
            // the calls below throw ElementException without declaring it
            if (false) {
                throw (ElementException) null;
            }
            // element type 11 is a user element, type 7 a group member
            if (keyBearerKey.getElementType() == 11) {
                assert keyBearerKey.getElementType() == 11;
                return (UserElement) this.core.elementCache.openElement(null, new KeyKey(keyBearerKey), true);
            } else {
                assert keyBearerKey.getElementType() == 7;
                assert subscriber.isGroupType();
                // The subscriber key, not the bearer key, identifies the group to open.
                final GroupElement groupElement = (GroupElement) this.core.elementCache.openElement(null, new KeyKey(subscriber), true);
                if (groupElement.hasKeyTree()) {
                    return groupElement.getKeyTree().getMember(keyBearerKey);
                } else {
                    Group2 group;
                    try {
                        // the calls below throw ElementUndecryptableException without declaring it
                        if (false) {
                            throw (ElementUndecryptableException) null;
                        }
                        // Without a key tree the member list lives in the group opened through
                        // getKeyKey2.
                        group = (Group2) this.core.elementCache.openElement(null, groupElement.getKeyKey2(), true);
                    } catch (final ElementUndecryptableException e) {
                        // An undecryptable group still carries its element, which is enough to
                        // look up the member.
                        group = (Group2) e.getElement();
                    }
                    return group.getMember(keyBearerKey);
                }
            }

        } catch (final ElementException e) {
            throw new KeyBearerNotAvailableException(e);
        } catch (final InterruptedException e) {
            // Restores the interrupt flag before wrapping, so code further up still sees the
            // interruption.
            Thread.currentThread().interrupt();
            throw new KeyBearerNotAvailableException(e);
        }
    }
}
