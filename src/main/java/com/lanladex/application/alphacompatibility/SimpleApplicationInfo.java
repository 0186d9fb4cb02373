package com.lanladex.application.alphacompatibility;

import com.lanladex.loader.service.Arguments;
import com.lanladex.loader.service.IApplicationInfo;

/**
 * Application info of a program started without the loader: it parses the start arguments
 * itself. Properties are the system properties "lanladex.&lt;key&gt;".
 */
public abstract class SimpleApplicationInfo implements IApplicationInfo {

	private final Arguments arguments;

	public SimpleApplicationInfo(String[] arguments) {
		this.arguments = new Arguments(arguments);
	}

	public Arguments getArguments() {
		return arguments;
	}

	/**
	 * Only when -noupdate is not given may the update server be contacted.
	 */
	public boolean isOnline() {
		return !arguments.isSuppressUpdate();
	}

	public String getProperty(String key) {
		return System.getProperty("lanladex." + key);
	}

	public abstract boolean isBeta();
}
