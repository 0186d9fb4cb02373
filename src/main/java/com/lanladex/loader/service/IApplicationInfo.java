package com.lanladex.loader.service;

import java.io.File;
import java.io.IOException;

/**
 * Interface to all services, state and structures needed by the Loader
 * 
 */
public interface IApplicationInfo {
	/**
	 * @return true if and only if you have the possibility and desire to
	 *         contact the update server automatically.
	 */
	public abstract boolean isOnline();

	/**
	 * integer timestamp of compiled, cached version. This version in the cache
	 * maybe older than the actual one.
	 * 
	 * @return a stamp that can serve as an approximate date.
	 */
	public int getVersion();

	/**
	 * @return the name of the compilation. Use with care, might bring
	 *         ungeneric code into the code base
	 */
	public String getCompilationName();

	/**
	 * No contract for a development run is stated here; each implementation decides.
	 */
	public boolean isDevelopment();

	/**
	 * @return the remote timestamp of the update server
	 * @throws IOException
	 */
	public int getRemoteVersionStamp() throws IOException;

	/**
	 * @return The first updater. Use this to download the initial version
	 */
	public IUpdater getInitialUpdater();

	/**
	 * Returns the concrete Arguments, since IArguments declares only key constants and none of the
	 * lookup methods.
	 */
	public Arguments getArguments();

	/**
	 * @return an updater responsible for updating to the actual remote
	 *         version.
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws AlreadyUptoDateException
	 */
	public IUpdater checkUpdate() throws IOException, InterruptedException,
			AlreadyUptoDateException;

	/**
	 * @return the folder where the program keeps its data
	 */
	public File getBasePath();

	/**
	 * @return the folder for the data that roams with the user
	 */
	public File getRoamingPath();

	/**
	 * @return the value of an application property, or null if it is not set
	 */
	public String getProperty(String key);

}
