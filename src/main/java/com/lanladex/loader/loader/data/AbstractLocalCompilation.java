package com.lanladex.loader.loader.data;

import com.lanladex.loader.service.ESystem;
import com.lanladex.loader.service.ICompilation;

/**
 * Base of a compilation installed on this machine. Its type is one of the build targets of
 * ICompilation.
 */
public abstract class AbstractLocalCompilation implements ICompilation {

	/**
	 * @return the build target of the system the program runs on
	 */
	public static byte guess() {
		switch (ESystem.guess()) {
		case WINDOWS: return WINDOWS;
		case MAC_OS: return MAC_OS;
		default: return LINUX;
		}
	}

	/**
	 * @param name one of ICompilation.NAMES, case ignored
	 * @return its build target
	 * @throws IllegalArgumentException for an unknown name
	 */
	public static byte getByName(String name) {
		for (byte i = 0; i < COUNT; i++) {
			if (NAMES[i].equalsIgnoreCase(name))
				return i;
		}
		throw new IllegalArgumentException("Unknown compilation " + name);
	}
}
