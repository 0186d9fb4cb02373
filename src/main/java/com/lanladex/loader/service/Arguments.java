/*
 * Parses command-line tokens into a map from each dash-prefixed flag to the tokens that follow it,
 * then answers lookups for compilation, base path, server, start class, update and help settings.
 * Parsing happens once in the constructor, which also copies the -debug value into a system
 * property; findPath likewise stores its chosen directory as a system property.
 */
package com.lanladex.loader.service;

import com.lanladex.loader.loader.data.AbstractLocalCompilation;

import java.io.File;
import java.util.HashMap;

public class Arguments implements IArguments {
	/**
	 * A flag given twice keeps only the parameters of its last occurrence, since put overwrites
	 * the earlier entry.
	 */
	private HashMap<String, String[]> args;
	private String[] raw;

	public Arguments(String[] args) {
		this.raw = args;
		this.args = new HashMap<String, String[]>();

		int i = 0;
		while (i < args.length) {
			String current = args[i];
			// Only tokens before the first flag reach this branch, and they are skipped.
			if (!isArg(current)) {
				i++;
				continue;
			}
			// login is treated separately because its parameters
			// can start with - for example: -1234
			int next = i;
			if (current.equals(LOGIN)) {
				// With next = i + 2 the flag gets exactly one parameter, so "-login -1234 -nogui"
				// maps -login to {-1234} and -nogui to an empty array.
				next = next + 2;
			} else {
				next++;
				while (next < args.length && (!isArg(args[next]) || next == i)) {
					next++;
				}
			}
			// For "-server host -noupdate", i=0 and next=2, so params is {host}; a flag directly
			// followed by another flag gets length 0.
			String[] params = new String[next - i - 1];
			System.arraycopy(args, i + 1, params, 0, params.length);
			i = next;
			this.args.put(current, params);
		}

		String debugSystemParam = getArgParam(DEBUG);
		if (debugSystemParam != null) {
			System.setProperty("lanladex.debug", debugSystemParam);
		}
	}

	private boolean isArg(String text) {
		return text.startsWith("-");
	}

	public String getArgParam(String key) {
		String[] values = args.get(key);
		if (values == null || values.length == 0)
			return null;
		return values[0];
	}

	public boolean has(String key) {
		return args.containsKey(key);
	}

	public String[] getArg(String key) {
		return args.get(key);
	}

	private String find(String name) {
		String[] vals = args.get(name);
		if (vals == null || vals.length == 0)
			return null;

		return vals[0];
	}

	public byte findCompilation() {
		String value = find(COMPILATION);
		if (value == null)
			return AbstractLocalCompilation.guess();
		else
			return AbstractLocalCompilation.getByName(value);
	}

	public File findPath() {
		String val = find(BASEPATH);
		if (val == null) {
			// ask the current system what is set when no -basepath set
			val = System.getProperty("lanladex.basedir");
			// Fallback order is -basepath, then the lanladex.basedir property, then the
			// OS-specific public home, then the working directory.
			if (val == null) {
				val = findPublicHome();
			}
			if (val == null) {
				// fall back to the working directory when no public home is known
				val = System.getProperty("user.dir") + File.separator;
			}
		}
		// These checks run only when assertions are enabled.
		assert val != null : "Base Dir not set";
		assert new File(val).exists() : "Base dir not found "
				+ new File(val).getAbsolutePath();
		assert new File(val).canWrite() : "Cannot write to " + val;
		// Once this is set, later calls without -basepath return the same directory through the
		// property lookup above.
		System.setProperty("lanladex.basedir", val);
		return new File(val);
	}

	public String findServer() {
		String val = find(SERVER);
		if (val == null)
			return "update.cloudstore.example";
		else
			return val;
	}

	/**
	 * @return the .lanladex folder in the user home on Vista, the working
	 *         directory on Linux, otherwise null
	 */
	public String findPublicHome() {
 		String osName = System.getProperty("os.name").toLowerCase();

		String found = null;
		// Matching uses the lowercased os.name; any system that is neither returns null.
		if (osName.contains("vista")) {
			String userhome = System.getProperty("user.home");
			found = userhome + File.separator+".lanladex" + File.separator;
		} else if (osName.contains("linux")) {
			found = System.getProperty("user.dir") + File.separator;
		}

 		return found;
	}

	public boolean isSuppressUpdate() {
		// A bare -noupdate maps to an empty array, so find returns null and this returns false;
		// the flag needs a following parameter.
		if (find(NOUPDATE) != null)
			return true;
		return false;
	}

	public String findStartClass() {
		String val = find(CLASS);
		if (val == null)
			return "com.lanladex.platform.Lanladex";
		else
			return val;
	}

	public boolean isUsage() {
		// Uses has, so either help flag counts even without parameters.
		if (has(HELP2))
			return true;
		if (has(HELP))
			return true;
		return false;
	}

	public String[] getRawArgs() {
		return raw;
	}

}
