/*
 * Orders OwnedPayloadRecord objects by their payloads, through the raw Comparator interface.
 */
package app.element3;

import com.lanladex.common.domain.OwnedPayloadRecord;

import java.util.Comparator;

class ElementComparator implements Comparator {

    public int compareItems(OwnedPayloadRecord e1, OwnedPayloadRecord e2) {
        return  (e1.getPayload()).compareTo(e2.getPayload());
    }

    /**
     * Casts both arguments, so any other type fails with ClassCastException before the payloads
     * are compared.
     */
    public int compare(Object o1, Object o2) {
        return compareItems(
                (OwnedPayloadRecord)o1, (OwnedPayloadRecord)o2);
    }
}
