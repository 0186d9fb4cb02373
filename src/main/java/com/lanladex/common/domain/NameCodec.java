package com.lanladex.common.domain;

/**
 * Turns a name into a number, so that reports can tell names apart without carrying them.
 */
public class NameCodec {

	public static int encode(String name) {
		return name == null ? 0 : name.hashCode();
	}

	public static int encode(FileName name) {
		return name == null ? 0 : encode(name.getName());
	}

}
