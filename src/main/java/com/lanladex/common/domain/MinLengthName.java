package com.lanladex.common.domain;

import com.lanladex.common.exception.InvalidFileNameException;

import java.nio.ByteBuffer;

/**
 * A node name that is stored with the element that carries it.
 */
public class MinLengthName extends NodeName {

	/**
	 * @param sanitize whether invalid characters are replaced before the name is checked
	 */
	public MinLengthName(String name, boolean sanitize) throws InvalidFileNameException {
		super(sanitize ? sanitize(name) : name);
	}

	public MinLengthName(ByteBuffer buff) {
		super(buff);
	}

	public static MinLengthName readFrom(ByteBuffer buff) {
		return new MinLengthName(buff);
	}

}
