package com.lanladex.common.fsi;

/**
 * Integration backends: JLAN runs in Java, the other three are native.
 */
public enum FileSystemIntegrationType {
	/**
	 * java jlan
	 */
	JLAN,
	/**
	 * native MacFuse
	 */
	MACFUSE,
	/**
	 * native Linux Fuse
	 */
	LINUXFUSE,
	/**
	 * native Windows
	 */
	DOKAN;
}
