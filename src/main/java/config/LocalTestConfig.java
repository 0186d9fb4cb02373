package config;

import java.io.File;

/**
 * Local test mode: on when the system property lanladex.localtest is true. In this mode each
 * server type is looked up at the address in the property lanladex.server.&lt;type&gt; (see
 * EServerType), the network is the test network at the configured bind address, and the native
 * libraries are not used.
 */
public class LocalTestConfig {

	public static final boolean ENABLED = Boolean.getBoolean("lanladex.localtest");

	public static final boolean enabled = ENABLED;

	/**
	 * Database file errors throw instead of being reported.
	 */
	public static final boolean FAIL_ON_FILE_ERRORS = ENABLED;

	public static boolean nativeEnabled = !ENABLED;

	public static boolean isLocalTest() {
		return ENABLED;
	}

	public static boolean isActive() {
		return ENABLED;
	}

	public static boolean isEnabled() {
		return ENABLED;
	}

	public static boolean isTestNetwork() {
		return ENABLED;
	}

	/**
	 * @return the folder the program runs from, ending with a separator
	 */
	public static String getInstallDir() {
		return System.getProperty("user.dir") + File.separator;
	}

}
