package config;

import preferences.Settings;

/**
 * The settings of the running program.
 */
public class SettingsProvider {

	public static Settings getSettings() {
		return Settings.getInstance();
	}
}
