/*
 * Ring buffer of the last seven message references and their source addresses, used to reject
 * repeats.
 */
package messaging;

import app.net.address.Address;

// Keeps track of recently received messages --> discard duplicates
public class RecentMessageFilter {
    private int[] recentIds = new int[7];
    private Address[] recentFilters = new Address[7];
    int pos = 0;

    public boolean recordIfNew(int reference, Address filter) {
        boolean found = false;
        for (int i = 0; i < recentIds.length; i++) {
            // A null filter matches on the reference alone; otherwise the stored address must
            // equal the filter as well.
            if (recentIds[i] == reference && (filter == null || filter.equals(recentFilters[i]))) {
                found = true;
                break;
            } 
        }
        // Every call records its reference, duplicates included, at slot pos. pos then wraps; for
        // example, 6 becomes 0.
        recentIds[pos] = reference;
        recentFilters[pos] = filter;
        pos = (pos + 1) % 7;
        return !found;
    }
}
