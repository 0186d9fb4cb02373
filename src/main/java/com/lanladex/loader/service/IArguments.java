/*
 * Flag names for the command line, matched exactly, case and leading dashes included, against the
 * tokens that Arguments parses.
 */
package com.lanladex.loader.service;

public interface IArguments {

	String NOMOUNT = "-nomount";

	String NOJLAN = "-nojlan";

	String MOUNT = "-mount";

	String SILENT = "-silent";

	/**
	 * @see com.lanladex.loader.loader.data.AbstractLocalCompilation#getByName(String)
	 */
	String COMPILATION = "-compilation";

	String NOGUI = "-nogui";

	String NOUPDATE = "-noupdate";

	String BASEPATH = "-basepath";

	String SERVER = "-server";

	String CLASS = "-class";
	
	String HELP2 = "--help";

	String UNINSTALL = "-uninstall";

	String HELP = "-help";

	String NO_PORTMAP_REGISTRATION = "-noportmapregistration";

	String DEBUG = "-debug";

	/**
	 * Arguments takes the next token as this flag's value even when it starts with a dash.
	 */
	String LOGIN = "-login";

	String INIT_FILE = "-createInit";

}
