package com.lanladex.platform;

import com.lanladex.application.alphacompatibility.SimpleApplicationInfo;
import com.lanladex.loader.service.ICompilation;
import com.lanladex.loader.service.IUpdater;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

/**
 * The application info of a program started directly by Lanladex.main, without the loader: the
 * base path comes from -basepath (created if missing), the compilation from -compilation or the
 * system, and the version is the time stamp of the compiled classes. This build has no updater,
 * so no update is ever offered.
 */
public class LanladexInfo extends SimpleApplicationInfo {

	private final File basePath;

	private final int version;

	public LanladexInfo(String[] arguments) {
		super(arguments);
		String path = getArguments().getArgParam(BASEPATH);
		if (path != null)
			new File(path).mkdirs();
		File found = getArguments().findPath();
		this.basePath = found.getAbsoluteFile();
		this.version = findVersion();
	}

	private static final String BASEPATH = "-basepath";

	/**
	 * @return the time stamp (in seconds) of the classes this program runs from, or 0 if unknown
	 */
	private static int findVersion() {
		try {
			CodeSource source = LanladexInfo.class.getProtectionDomain().getCodeSource();
			if (source != null) {
				File location = new File(source.getLocation().toURI());
				File self = new File(location, LanladexInfo.class.getName().replace('.', File.separatorChar) + ".class");
				long modified = (self.exists() ? self : location).lastModified();
				return (int) (modified / 1000);
			}
		} catch (URISyntaxException e) {
			// unknown
		} catch (SecurityException e) {
			// unknown
		}
		return 0;
	}

	public File getBasePath() {
		return basePath;
	}

	public File getRoamingPath() {
		return new File(basePath, "Roaming");
	}

	public String getCompilationName() {
		return ICompilation.NAMES[getArguments().findCompilation()];
	}

	public int getVersion() {
		return version;
	}

	public boolean isDevelopment() {
		return false;
	}

	public boolean isBeta() {
		return false;
	}

	public int getRemoteVersionStamp() {
		return version;
	}

	public IUpdater getInitialUpdater() {
		return null;
	}

	public IUpdater checkUpdate() {
		return null;
	}
}
