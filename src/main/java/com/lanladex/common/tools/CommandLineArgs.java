package com.lanladex.common.tools;

public class CommandLineArgs {

	private String[] args;

	public CommandLineArgs(String[] args) {
		this.args = args;

	}

	private int indexOfOption(String key) {
		key = "-" + key;
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * For "-key value" this returns value. If the option is last, the option text itself is
	 * returned. Otherwise it falls back to the system property "lanladex." + key.
	 */
	public String getProperty(String key) {
		int index = indexOfOption(key);
		if (index >= 0) {
			if (index + 1 < args.length)
				return args[index + 1];
			else
				return args[index];
		}
		return System.getProperty("lanladex."+key);
	}

}
