package com.lanladex.common.domain;

/**
 * Folder names of the world modes, indexed by the file category of the mode (see FileTypes).
 */
public class Modes {

	public static final String[] NAMES = {"Images", "Videos", "Music", "Documents", "Other"};

}
