/*
 * Builds the settings objects in a fixed order. It registers message and serializer types, opens
 * or adopts the preference store, creates Settings from that store and UserDirectories from those
 * settings, then registers itself as a shutdown listener. save only writes the settings, while
 * shutdown also closes the store.
 */
package app.settings2;

import app.scheduling.ShutdownListener;
import app.settings.AppDirectories;
import app.settings.PrefsStore;
import app.settings.PreferenceStore;
import preferences.Settings;
import app.settings.UserDirectories;
import app.wire2.MessageFactory;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.loader.service.IApplicationInfo;

import java.io.File;
import java.io.IOException;

import solrira.exception.BasicFileOperationDatabaseException;

class SettingsImpl implements ShutdownListener, SettingsContext {
	private final PreferenceStore database;
	private final Settings settings;
	private final UserDirectories manager;

	SettingsImpl(ApplicationManager manager, IApplicationInfo info, AppDirectories dirs, PrefsStore database) throws IOException, InterruptedException {
		super();
		MessageFactory.register();
		serialization.SerializerRegistry.register();
		app.registry.SerializerRegistry.register();
		// A null store means one is opened under the base path from dirs. A
		// BasicFileOperationDatabaseException there becomes an IOException that names that path
		// and the working directory and keeps the original as its cause.
		if(database == null)
			try {
				this.database = new PrefsStore(dirs.getBasePath());
			} catch (BasicFileOperationDatabaseException e) {
				File dir = new File(".");
				throw (IOException) new IOException("Could not set up database at path=" + dirs.getBasePath() + ". Current dir=" + dir.getAbsolutePath()).initCause(e);
			}
		else
			this.database = database;
		// Settings needs the chosen store and UserDirectories needs the settings, so these
		// assignments must keep this order.
		this.settings = new Settings(this.database, info);
		this.manager = new UserDirectories(dirs,settings,info);
		// Inside the constructor, manager is the ApplicationManager parameter, which shadows the
		// field, so the listener is registered with the application manager.
		manager.registerShutdownListener(this);
	}

	public PreferenceStore getDatabase() {
		return database;
	}

	public Settings getSettings() {
		return settings;
	}

	public UserDirectories getManager() {
		return manager;
	}
	
	public void save() {
		settings.save();
	}

	/**
	 * Settings are saved before the store is closed. An IOException from either step is swallowed,
	 * and the error argument is not used.
	 */
	public void shutdown(ApplicationRuntimeException error) {
		try {
			settings.save();
			database.close();
		} catch (IOException e) {
			// errors while shutting down are ignored
		}
	}
}
