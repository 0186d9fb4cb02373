/*
 * Holds one process-wide SettingsContext. initialize builds it and sets the message locale from
 * its language settings. The static accessors go through getInstance, which throws until
 * initialize has run.
 */
package app.settings2;

import app.settings.AppDirectories;
import app.settings.PrefsStore;
import app.settings.PreferenceStore;

import com.lanladex.application.ApplicationManager;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.loader.service.IApplicationInfo;

import java.io.IOException;

public class Settings {
	private static SettingsContext instance;

	/**
	 * Only the first call builds anything; later calls return that instance and ignore their
	 * arguments. The info check runs only when assertions are enabled.
	 */
	public synchronized static SettingsContext initialize(ApplicationManager manager, IApplicationInfo info, AppDirectories dirs, PrefsStore database) throws IOException, InterruptedException {
		if (instance == null) {
			assert (info != null) : "IApplicationInfo should not be null";
			instance = new SettingsImpl(manager, info, dirs, database);
			Messages.getInstance().setLocale(instance.getSettings().getLanguageSettings().getLocale());
		}
		return instance;
	}

	public synchronized static SettingsContext getInstance() {
		if(instance==null) throw new ApplicationRuntimeException("Settings not initialized");
		assert(instance != null) : "Settings should never be null";
		return instance;
	}

	/**
	 * Reads the field without taking the class lock that initialize and getInstance use.
	 */
	public static boolean isInitialized() {
		if (instance != null)
			return true;
		else
			return false;
	}

	public static PreferenceStore getDatabase() {
		return getInstance().getDatabase();
	}

	public static preferences.Settings getSettings() {
		return getInstance().getSettings();
	}
}
