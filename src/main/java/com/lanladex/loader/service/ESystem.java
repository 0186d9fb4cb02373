package com.lanladex.loader.service;

/**
 * The operating system the program runs on.
 */
public enum ESystem {
	WINDOWS, MAC_OS, LINUX, OTHER;

	/**
	 * @return the system named by the property os.name
	 */
	public static ESystem guess() {
		String osName = System.getProperty("os.name", "").toLowerCase();
		if (osName.startsWith("windows"))
			return WINDOWS;
		if (osName.startsWith("mac"))
			return MAC_OS;
		if (osName.contains("linux"))
			return LINUX;
		return OTHER;
	}
}
