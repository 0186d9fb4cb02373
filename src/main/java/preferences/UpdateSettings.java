package preferences;

import app.settings.PreferenceStore;

/**
 * The settings of the program's updates, one entry of the preference store each.
 */
public class UpdateSettings {

	private static final String RESTART_ON_UPDATE = "RestartOnUpdate";

	private final PreferenceStore store;

	UpdateSettings(PreferenceStore store) {
		this.store = store;
	}

	/**
	 * True when the user asked for a restart once an update has been installed; off unless
	 * the store holds it.
	 */
	public boolean isRestartOnUpdate() {
		return Boolean.TRUE.equals(store.getProperty(RESTART_ON_UPDATE));
	}
}
