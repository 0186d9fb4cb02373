package com.lanladex.common.domain;

/**
 * Type codes of file elements, which are their file categories (see FileTypes).
 */
public class TypeCodes {

	public static byte typeOf(FileName name) {
		return FileTypes.typeOf(name == null ? null : name.getName());
	}

}
