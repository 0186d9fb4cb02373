package app.backup;

import app.settings2.SettingsContext;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.trivial.FileCache;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import machine.LocalMachine;
import messages2.ServerSender;
import online.OnlineTimeLog;
import services.ServiceLocator;

/**
 * The local machine's identity and its trading peers: the users whose machines this one trades
 * storage with (kept in the online time log of the settings), the keys of this machine's backup
 * folders, the known storage nodes, and the client of the MACHINE server.
 */
public class BackupManager {

	private static final String TRADERS = "OnlineTimeLog";

	private static final String BACKUP_FOLDERS = "KeyKeyList";

	private final SettingsContext settings;

	private final OnlineTimeLog keyStore;

	private final NodeTable nodeTable = new NodeTable();

	private ServerSender schedulerQueue;

	private LocalMachine machine;

	private FileCache trivialStore;

	private long rangeStart;

	public BackupManager(SettingsContext settings) {
		this.settings = settings;
		this.keyStore = OnlineTimeLog.get(settings);
		ServiceLocator.register(this);
	}

	/**
	 * The trader list with the online time samples.
	 */
	public OnlineTimeLog getKeyStore() {
		return keyStore;
	}

	/**
	 * @return the keys of the traders
	 */
	public ElementKey[] getKeys() {
		return keyStore.getKeys();
	}

	/**
	 * Adds a trader; a key already in the list is not added again.
	 */
	public synchronized void addTrader(ElementKey key) throws IOException, InterruptedException {
		List<ElementKey> keys = new ArrayList<ElementKey>(Arrays.asList(keyStore.getKeys()));
		if (!keys.contains(key)) {
			keys.add(key);
			storeKeys(keys);
		}
	}

	/**
	 * Removes a trader; an unknown key changes nothing.
	 */
	public synchronized void removeTrader(ElementKey key) throws IOException, InterruptedException {
		List<ElementKey> keys = new ArrayList<ElementKey>(Arrays.asList(keyStore.getKeys()));
		if (keys.remove(key)) {
			storeKeys(keys);
		}
	}

	/**
	 * Removes the traders whose fragments the quota server dropped from this machine; unknown
	 * keys change nothing.
	 */
	public synchronized void removeKeys(ElementKey[] removed) {
		List<ElementKey> keys = new ArrayList<ElementKey>(Arrays.asList(keyStore.getKeys()));
		if (keys.removeAll(Arrays.asList(removed))) {
			storeKeys(keys);
		}
	}

	/**
	 * Keeps the start of the hash range this machine stores, as the quota server last reported it.
	 */
	public synchronized void updateRangeStart(long start) {
		rangeStart = start;
	}

	public synchronized long getRangeStart() {
		return rangeStart;
	}

	private void storeKeys(List<ElementKey> keys) {
		keyStore.setKeys(keys.toArray(new ElementKey[keys.size()]));
		settings.getDatabase().setProperty(TRADERS, keyStore);
	}

	/**
	 * @return the keys of this machine's backup folders, or null while there are none
	 */
	public KeyKeyList getKeyTable() {
		return (KeyKeyList) settings.getDatabase().getProperty(BACKUP_FOLDERS);
	}

	public void setKeyTable(KeyKeyList table) {
		settings.getDatabase().setProperty(BACKUP_FOLDERS, table);
	}

	/**
	 * Adds a backup folder to this machine's key table; a key already in it is not added again.
	 */
	public synchronized void addToKeyTable(KeyKey key) {
		KeyKeyList table = getKeyTable();
		if (table == null)
			table = new KeyKeyList();
		List<KeyKey> keys = new ArrayList<KeyKey>(Arrays.asList(table.getKeys()));
		if (!keys.contains(key)) {
			keys.add(key);
			table.setKeys(keys.toArray(new KeyKey[keys.size()]));
			setKeyTable(table);
		}
	}

	public NodeTable getNodeTable() {
		return nodeTable;
	}

	/**
	 * The client of the MACHINE server.
	 */
	public synchronized ServerSender getSchedulerQueue() {
		if (schedulerQueue == null)
			schedulerQueue = new ServerSender();
		return schedulerQueue;
	}

	/**
	 * The small store of this machine's own values (the file Machine.dat).
	 */
	public synchronized FileCache getTrivialStore() {
		if (trivialStore == null)
			trivialStore = new FileCache(settings.getManager().getMachineFile());
		return trivialStore;
	}

	/**
	 * This machine's keys and id: read from the machine's store, or registered with the MACHINE
	 * server on first use and then kept there.
	 */
	public synchronized LocalMachine getBackupClient() {
		if (machine == null)
			machine = LocalMachine.getOrCreate(getTrivialStore(), getSchedulerQueue());
		return machine;
	}

	public MachineId getMachineId() {
		return getBackupClient().getMachineId();
	}

	public String getLocalHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	/**
	 * Ties a backup folder's key material to this machine.
	 */
	public BackupCertificate createCertificate(byte[] keyMaterial) {
		return new BackupCertificate(getMachineId().getId(), keyMaterial);
	}
}
