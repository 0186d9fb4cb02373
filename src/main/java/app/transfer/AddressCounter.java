/*
 * Counts, per server address, the fragment entries that have a server, so callers can see how
 * fragments spread over servers. Each entry's content key is derived with the owner's key, and its
 * mini key is resolved to an address. The address is then used as a key in the shared Trove map.
 */
package app.transfer;

import com.lanladex.common.addresses.IpAddress;
import com.lanladex.common.addresses.PartitionedServerInfo;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.NotConnectedToNetworkException;
import com.lanladex.common.tools.ValueCallback;
import fragment.FragmentEntry;

import gnu.trove.TObjectIntHashMap;

class AddressCounter implements ValueCallback {
	final PeerAvailability owner;
	private final PartitionedServerInfo addressResolver;
	private final TObjectIntHashMap counts;

	AddressCounter(PeerAvailability owner, PartitionedServerInfo addressResolver, TObjectIntHashMap counts) {
		this.owner = owner;
		this.addressResolver = addressResolver;
		this.counts = counts;
	}

	public void countItem(FragmentEntry value) {
		if(value.hasServer()) {
			try {
				IpAddress sa = addressResolver.getAddressFor(value.getContentKey(owner.key).getMiniKey());
				// Trove's adjustOrPutValue adds 1 to an existing count or stores 1 for a new
				// address.
				counts.adjustOrPutValue(sa, 1, 1);
			} catch(NotConnectedToNetworkException e) {
				// Wrapping the checked exception as unchecked stops the surrounding iteration at
				// the first entry that cannot be resolved.
				throw new ApplicationRuntimeException(e);
			}
		}
	}

	public void accept(Object item) {
		countItem((FragmentEntry) item);
	}
}
