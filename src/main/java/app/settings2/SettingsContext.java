/*
 * Gives callers the preference store, the settings, the user directories and a way to save
 * settings.
 */
package app.settings2;

import app.settings.PreferenceStore;
import app.settings.UserDirectories;

public interface SettingsContext {
	public PreferenceStore getDatabase();
	public preferences.Settings getSettings();
	public UserDirectories getManager();
	public void save();
}
