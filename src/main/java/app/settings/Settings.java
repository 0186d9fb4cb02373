/*
 * Loads typed settings sections from a PreferenceStore on demand and writes them back on save.
 * Each synchronized getter reads its section under a fixed key on first use, creates a default
 * when nothing is stored and caches the result. Later calls therefore return the same mutable
 * instance. Changes persist only when save is called.
 */
package app.settings;

import app.net.settings.EndpointSettings;
import app.net.settings.IntervalSettings;
import app.net.settings.LanguageSettings;
import app.net.settings.NetworkTuningSettings;
import app.net.settings.SessionSettings;
import app.net.settings.TransferSettings;
import com.lanladex.loader.service.IApplicationInfo;

public class Settings {

    private PreferenceStore store;
    private SessionSettings generalSettings;
    private NetworkTuningSettings connectionSettings;
    private IntervalSettings contentSettings;
    private TransferSettings dhtSettings;
	private LanguageSettings languageSettings;
	private EndpointSettings statusMonitorSettings;

    public Settings(PreferenceStore prefsStore, IApplicationInfo appInfo) {
        // The store must be set before the storage-node check below, because getDhtSettings reads
        // from it.
        store = prefsStore;
	    Object property = appInfo.getProperty("wantsStorageNode");
	    // Any non-null value of the wantsStorageNode property enables relaying in the transfer
	    // settings; the flag stays in memory until save runs.
	    if (property != null) {
		    getDhtSettings().setRelayEnabled(true);
	    }
    }

    public synchronized SessionSettings getGeneralSettings() {
        if (generalSettings == null) {
            // The key string here must match the one used in save, or the section loaded and the
            // section saved drift apart.
            generalSettings = (SessionSettings) store.getProperty("GeneralSettings");
            if (generalSettings == null) {
                generalSettings = new SessionSettings();
            }
        }
        return generalSettings;
    }

    public synchronized NetworkTuningSettings getConnectionSettings() {
        if (connectionSettings == null) {
            connectionSettings = (NetworkTuningSettings) store.getProperty("ConnectionSettings");
            if (connectionSettings == null) {
                connectionSettings = new NetworkTuningSettings();
            }
        }
        return connectionSettings;
    }

	public synchronized TransferSettings getDhtSettings() {
        if (dhtSettings == null) {
            dhtSettings = (TransferSettings) store.getProperty("DhtSettings");
            if (dhtSettings == null) {
                dhtSettings = new TransferSettings();
            }
        }
        return dhtSettings;
    }

	public synchronized LanguageSettings getLanguageSettings() {
		if (languageSettings == null) {
			languageSettings = (LanguageSettings) store.getProperty("LanguageSettings");
			if (languageSettings == null) {
				languageSettings = new LanguageSettings();
			}
		}
		return languageSettings;
	}

	public synchronized EndpointSettings getStatusMonitorSettings() {
		if (statusMonitorSettings == null) {
			statusMonitorSettings = (EndpointSettings) store.getProperty("StatusMonitorSettings");
			if (statusMonitorSettings == null) {
				statusMonitorSettings = new EndpointSettings();
			}
		}
		return statusMonitorSettings;
	}

	/**
	 * Writes only sections loaded or created in this session; sections never fetched keep whatever
	 * the store already holds.
	 */
	public void save() {
        if (connectionSettings != null) {
            store.setProperty("ConnectionSettings", connectionSettings);
        }
        if (contentSettings != null) {
            store.setProperty("ContentSettings", contentSettings);
        }
        if (dhtSettings != null) {
            store.setProperty("DhtSettings", dhtSettings);
        }
	    if (languageSettings != null) {
		    store.setProperty("LanguageSettings", languageSettings);
	    }
        if (generalSettings != null) {
            store.setProperty("GeneralSettings", generalSettings);
        }
	    if (statusMonitorSettings != null) {
		    store.setProperty("StatusMonitorSettings", statusMonitorSettings);
	    }
    }

}
