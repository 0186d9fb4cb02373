/*
 * Resolves the per-user file layout. The root directory comes from the primary address in the
 * session settings, or is the application Data directory when none is set. The temp area is chosen
 * by application property, settings token or system temp directory. Root-based getters rebuild
 * their paths from the current root each call, so they follow refresh.
 */
package app.settings;

import app.net.settings.SessionSettings;
import config.LocalTestConfig;
import com.lanladex.common.tools.FileUtils;
import com.lanladex.loader.service.IApplicationInfo;

import java.io.File;
import java.io.IOException;

/**
 * Remains path hierarchy for one User
 * 
 */
public class UserDirectories {
	AppDirectories directories;
	private IApplicationInfo appInfo;
	private Settings settings;
	private File rootDir;

	/**
	 * The root is chosen here. A later change to the primary address in the settings moves it only
	 * when refresh is called.
	 */
	public UserDirectories(AppDirectories directories, Settings settings, IApplicationInfo info) {
		assert info != null;
		this.directories = directories;
		this.appInfo = info;
		this.settings = settings;
		String primaryAddress = settings.getGeneralSettings()
				.getPrimaryAddress();
		if (primaryAddress == null) {
			rootDir = directories.getDataPath();
		} else {
			rootDir = new File(primaryAddress);
		}
	}

	/**
	 * Chooses the root again from the primary address in the settings (on login and logout).
	 */
	public synchronized void refresh() {
		String primaryAddress = settings.getGeneralSettings().getPrimaryAddress();
		rootDir = primaryAddress == null ? directories.getDataPath() : new File(primaryAddress);
	}

	public File getRootDir() {
		return rootDir;
	}

	public File getNodeTableFile() {
		return new File(getRootDir(), "NodeTable.ctm");
	}

	/**
	 * Only this root-based getter creates its directory; the others return paths that may not
	 * exist yet.
	 */
	public File getMetaDir() {
		return FileUtils.ensureDirectory(new File(getRootDir(), "Meta/"));
	}

	public File getMachineFile() {
		return new File(getRootDir(), "Machine.dat");
	}

	public File getFragmentsDir() {
		return new File(getRootDir(), "Fragments/");
	}

	public File getFragments2Dir() {
		return new File(getRootDir(), "Fragments2/");
	}

	public File getLocal2Dir() {
		return new File(getRootDir(), "Local2/");
	}

	public File getExportDir() {
		return FileUtils.ensureDirectory(new File(getTempDir(), "Export"));
	}

	public File getDownloadDir() {
		return FileUtils.ensureDirectory(new File(getTempDir(), "Download"));
	}

	public File getTempDir() {
		// Precedence: the temppath property, then the token from the general settings used as a
		// directory, then LanladexTemp in the system temp directory.
		String property = appInfo.getProperty("temppath");
		if (property == null) {
			SessionSettings generalSettings = settings.getGeneralSettings();
			String token = generalSettings.getToken();
			if (token == null) {
				return FileUtils.ensureDirectory(new File(System.getProperty("java.io.tmpdir"), "LanladexTemp"));
			} else {
				return FileUtils.ensureDirectory(generalSettings.getToken());
			}
		}
		return FileUtils.ensureDirectory(property);
	}

	public File uniqueFile(String name) {
		// The name is prefixed with the hex of the current nanoTime, e.g. 1a2b3c4d-report.pdf; if
		// that file exists, the method calls itself again to try a later time value.
		int hash = (int) System.nanoTime() & 0xFFFFFFFF;
		File file = new File(getTempDir(), Integer.toHexString(hash) + "-" + name);
		if (file.exists()) {
			return uniqueFile(name);
		} else {
			return file;
		}
	}

	/**
	 * Where transfers keep their working files (fragment buffers of uploads, packets of
	 * downloads): the temp directory.
	 */
	public File getCacheDir() {
		return getTempDir();
	}

	public File getUploadDir() {
		return FileUtils.ensureDirectory(new File(getTempDir(), "Upload"));
	}

	public void clearExports() {
		try {
			if (false) {
				throw (IOException) null;
			}
			// Deletes the export directory with a filter that accepts every entry, so nothing
			// under it is kept.
			FileUtils.deleteRecursively(getExportDir(), new AcceptAllFilter(this));
		} catch (IOException e) {
		}
	} 

	public File nativeLibFile(String name) {
		// The install directory is joined as a plain string, so it must end with a separator. The
		// server common path is returned when the first is missing, whether or not it exists.
		File nativelib = new File(LocalTestConfig.getInstallDir()
				+ "Lanladex Common/nativelibs/" + name);
		if (!nativelib.exists()) {
			nativelib = new File(LocalTestConfig.getInstallDir()
					+ "Lanladex Server Common/nativelibs/" + name);
		}
		return nativelib;
	}

}
