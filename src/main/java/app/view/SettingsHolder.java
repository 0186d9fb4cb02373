/*
 * Caches settings objects loaded from a CacheStore and writes them back on save. Both methods are
 * synchronized on the same monitor, so a first load and a save never overlap.
 */
package app.view;

import cache3.CacheStore;

public class SettingsHolder {
    private CacheStore settingsStores;
    private ViewSettings dialogStores;
    private DialogSettings privacyStores;

    public SettingsHolder(CacheStore settingsStore) {
        this.settingsStores = settingsStore;
    }

    public synchronized DialogSettings getPrivacySettings() {
        // Loads once under the key privacySettings; if the store returns null, a new default
        // object is created and stored at once with false as the third argument, where save passes
        // true.
        if (this.privacyStores == null) {
            this.privacyStores = (DialogSettings) settingsStores.load("privacySettings");
            if (privacyStores == null) {
                privacyStores = new DialogSettings();
                settingsStores.store("privacySettings", privacyStores, false);
            }
        }

        return privacyStores;
    }

    public synchronized void save() {
        if (privacyStores != null) {
            settingsStores.store("privacySettings", privacyStores, true);
        }
        if (dialogStores != null) {
            settingsStores.store("dialogSettings", dialogStores, true);
        }
    }
}
