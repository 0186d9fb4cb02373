/*
 * Fixed application info for test runs. It reports beta and development, no updaters, and -1 for
 * both the version and the remote stamp. Its files go under a fixed root plus the directory given
 * at construction, with roaming data in a "roam" subfolder.
 */
package com.lanladex.application;

import com.lanladex.application.alphacompatibility.SimpleApplicationInfo;
import com.lanladex.loader.service.ESystem;
import com.lanladex.loader.service.IUpdater;

import java.io.File;

/**
 * simple/static/fake application info used for testing
 *
 */
public class TestApplicationInfo extends SimpleApplicationInfo {
	/**
	 * Guessed once for each instance when it is created.
	 */
	ESystem system = ESystem.guess ();
	
	private String dir;
	
	public TestApplicationInfo (String [] arguments, String dir) {
		super (arguments);
		this.dir = dir;
	}

	@Override
	public IUpdater checkUpdate() {
		// Null means no update; UpdateScheduler.run then schedules the next check in 6 hours.
		return null;
	}
	
	@Override
	public boolean isBeta() {
		return true;
	}
	
	@Override
	public boolean isDevelopment() {
		return true;
	}
	
	@Override
	public IUpdater getInitialUpdater () {
		// With no initial updater, UpdateScheduler.initialize marks the manager finished and polls
		// again in 5 minutes.
		return null;
	}
	
	@Override
	public int getRemoteVersionStamp () {
		return -1;
	}
	
	@Override
	public String getCompilationName () {
		return "LanladexPC Dev";
	}
	
	@Override
	public int getVersion () {
		return -1;
	}
	
	@Override
	public File getBasePath () {
		// dir is appended to a fixed root; dir "a" gives C:/LanladexKit/run/a.
		return new File ("C:/LanladexKit/run/", dir);
	}
	
	@Override
	public File getRoamingPath () {
		// For dir "a" this gives C:/LanladexKit/run/a/roam.
		return new File (getBasePath (), "roam");
	}
	
}
