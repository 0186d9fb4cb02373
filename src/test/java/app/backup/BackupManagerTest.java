package app.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.settings.PreferenceStore;
import app.settings.UserDirectories;
import app.settings2.SettingsContext;

import com.lanladex.common.domain.ElementKey;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The rules of the trader commands: a trader is listed once, an unknown one is not removed, and
 * the list is kept in the settings store.
 */
public class BackupManagerTest {

	private static final ElementKey A = new ElementKey(101, 7, (byte) 11);
	private static final ElementKey B = new ElementKey(102, 7, (byte) 11);

	/** a settings context whose store is a map */
	private static SettingsContext context(final Map<String, Object> values) {
		final PreferenceStore store = new PreferenceStore() {
			public void setProperty(String key, Object value) {
				values.put(key, value);
			}

			public Object getProperty(String key) {
				return values.get(key);
			}

			public void close() {
			}
		};
		return new SettingsContext() {
			public PreferenceStore getDatabase() {
				return store;
			}

			public preferences.Settings getSettings() {
				return null;
			}

			public UserDirectories getManager() {
				return null;
			}

			public void save() {
			}
		};
	}

	@Test
	public void tradersAreAddedOnceRemovedAndKept() throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		BackupManager manager = new BackupManager(context(values));
		manager.addTrader(A);
		manager.addTrader(B);
		manager.addTrader(A);
		assertArrayEquals(new ElementKey[] { A, B }, manager.getKeys());

		manager.removeTrader(new ElementKey(999, 7, (byte) 11));
		assertEquals(2, manager.getKeys().length);
		manager.removeTrader(A);
		assertArrayEquals(new ElementKey[] { B }, manager.getKeys());

		// a new manager on the same store sees the traders
		assertArrayEquals(new ElementKey[] { B }, new BackupManager(context(values)).getKeys());
	}

	@Test
	public void removingAllWhileIteratingTheKeys() throws Exception {
		BackupManager manager = new BackupManager(context(new HashMap<String, Object>()));
		manager.addTrader(A);
		manager.addTrader(B);
		// as removeAllTraders does
		for (ElementKey key : manager.getKeys())
			manager.removeTrader(key);
		assertEquals(0, manager.getKeys().length);
	}
}
