package preferences;

import app.settings.PreferenceStore;

/**
 * The user's preferences for storage and transfers, one entry of the preference store each; a
 * missing entry gives the default.
 */
public class Preferences {

	private static final String UPLOAD_CACHE_CAPACITY = "UploadCacheCapacity";

	private static final String SERVER_ONLY = "ServerOnly";

	/** The bytes the upload cache holds unless the store says otherwise. */
	private static final int DEFAULT_UPLOAD_CACHE_CAPACITY = 20000000;

	private final PreferenceStore store;

	Preferences(PreferenceStore store) {
		this.store = store;
	}

	public Storage getStorage() {
		return new Storage();
	}

	public Transfers getTransferPreferences() {
		return new Transfers();
	}

	/**
	 * Where the program keeps data on this machine.
	 */
	public class Storage {
		public Cache getUploadCache() {
			return new Cache();
		}
	}

	/**
	 * The cache of the fragments being uploaded.
	 */
	public class Cache {
		/**
		 * @return the capacity in bytes
		 */
		public int getCapacity() {
			Object value = store.getProperty(UPLOAD_CACHE_CAPACITY);
			return value instanceof Integer ? ((Integer) value).intValue() : DEFAULT_UPLOAD_CACHE_CAPACITY;
		}
	}

	public class Transfers {
		/**
		 * True when content is fetched from the storage servers only, never from other machines.
		 */
		public boolean isServerOnly() {
			return Boolean.TRUE.equals(store.getProperty(SERVER_ONLY));
		}
	}
}
