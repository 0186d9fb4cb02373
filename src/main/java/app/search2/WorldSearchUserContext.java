/*
 * A search variant fixed to mode 5 with two PagedContainers. It replaces loadKey so that page
 * status comes back through onSearchStatus, and it turns key arrays from onHashes into item
 * wrappers.
 */
package app.search2;

import app.identity.rpc.HashListener;
import app.search.SearchStatusCallback;
import application.ClientApplication;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.service.model.container.PagedContainer;
import java.util.ArrayList;
import metadata.RootDescriptor;
import wrappers.ItemWrapper;

public class WorldSearchUserContext extends WorldSearchContext implements
		SearchStatusCallback, HashListener {

	public WorldSearchUserContext(String query) {
		this(query, new int[7]);
	}

	public WorldSearchUserContext(String query, int[] notableCounter) {
		super(query, (byte) 5, notableCounter,
				new PagedContainer(Messages
						.getString("WorldSearchUserContext.0"),
						100),
				new PagedContainer(Messages
						.getString("WorldSearchUserContext.2"),
						100));
	}

	/**
	 * Unlike the base class, this searches with the raw query returned by getQuery rather than the
	 * normalized one.
	 */
	@Override
	protected void loadKey(ElementKey primaryKey) {
		if (getQuery() != null) {
			boolean ignoreFolders = !isLoggedIn();
			// This class implements both SearchAnswerCallback and SearchStatusCallback, so the
			// cast picks the SearchStatusCallback overload.
			ClientApplication.getItemCache().search((SearchStatusCallback) this, primaryKey, getQuery(), (byte) 0,
					getDefaultOffset(), getDefaultCount(), getMode(),
					ignoreFolders);
		}
	}

	public void onHashes(ElementKey[] elementKeys) {
		// Null or empty key arrays are ignored, so no empty load is issued.
		if (elementKeys != null && elementKeys.length != 0) {
			ArrayList wrappers = ItemWrapper.wrapKeys(getContainer(), elementKeys);
			// The wrapped items are loaded from position 0, with a count equal to the number of
			// wrappers.
			loadItems(0, wrappers, wrappers.size(), false);
		}
	}

	public void onSearchStatus(RootDescriptor rd) {
		if (rd != null) {
			morePages = rd.isEnabled();
			lastPage = rd.toContainer(getMode()).isLastPage();

			super.loadAt(getContainer().getContextArray().length - 1, rd);
		}
	}
}
