package preferences;

import app.settings.PreferenceStore;

import com.lanladex.common.domain.ElementKey;

/**
 * The backup folders this machine synchronizes, one entry of the preference store per folder,
 * named after the folder's key.
 */
public class SyncFolders {

	private final PreferenceStore store;

	SyncFolders(PreferenceStore store) {
		this.store = store;
	}

	/**
	 * Forgets the folder: its entry is removed from the store.
	 */
	public void removeFolder(ElementKey key) {
		store.setProperty("SyncFolder." + key, null);
	}
}
