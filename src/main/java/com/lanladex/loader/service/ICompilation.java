package com.lanladex.loader.service;

import com.lanladex.loader.loader.data.ItemData;

import java.io.File;
import java.io.IOException;

public interface ICompilation {
	
	/**
	 * One of the build targets.<br>These constants are contiguous starting at 0 up to and including {@link #SERVER}  
	 */
	public static final byte WINDOWS = 0;
	public static final byte WINDOWS_TEST = 1;
	public static final byte MAC_OS = 2;
	public static final byte MAC_OS_TEST = 3;
	public static final byte LINUX = 4;
	public static final byte LINUX_TEST = 5;
	public static final byte SERVER = 6;

	/**
	 * NAMES, LIB_PREFIX and LIB_ENDING are indexed by the type byte and must each hold COUNT
	 * entries in this order.
	 */
	public static final int COUNT = 7;
	
	public static final String[] NAMES = {"PC","PC-Test","MAC","MAC-Test","Linux","Linux-Test","Server"};

	public static final String[] LIB_PREFIX = {"","","lib","lib","lib","lib","lib"};

	/**
	 * For example, LINUX (4) maps to prefix "lib" and ending ".so", and WINDOWS (0) maps to no
	 * prefix and ".dll".
	 */
	public static final String[] LIB_ENDING = {".dll",".dll",".jnilib",".jnilib",".so",".so",".so"};

	public abstract ItemData get(String filename) throws IOException;

	public abstract int getVersion(String cmd);

	public abstract int getVersion();

	public abstract byte getCompilationType();

	/**
	 * @param genuineName the name as in <code>System.loadLibrary(genuineName)</code>
	 * @return a path to the local library
	 * @throws IOException
	 */
	public abstract String getLibrary(String genuineName)
			throws IOException;

	public abstract String getName();

	public abstract File getPath();

}
