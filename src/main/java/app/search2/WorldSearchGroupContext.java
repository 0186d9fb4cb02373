/*
 * A search variant fixed to mode 6 with a single PagedContainer. onListing loads each received
 * descriptor into entry 0 and sends a final notification.
 */
package app.search2;

import com.lanladex.application.resources.Messages;
import com.lanladex.service.model.container.PagedContainer;
import metadata.RootDescriptor;
import search.api.ListingListener;

public class WorldSearchGroupContext extends WorldSearchContext implements
		ListingListener {

	public WorldSearchGroupContext(String query) {
		this(query, new int[7]);
	}

	public WorldSearchGroupContext(String query,
			int[] expectedNumberOfDescriptors) {
		super(query, (byte) 6, expectedNumberOfDescriptors,
				new PagedContainer(Messages
						.getString("WorldSearchGroupContext.0"),
						100));
	}

	public void onListing(RootDescriptor newRootEntry) {
		super.loadAt(0, newRootEntry);
		notifyListener(true);
	}
}
