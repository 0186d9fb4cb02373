/*
 * A FileName whose getBaseName returns the full text from getName.
 */
package com.lanladex.common.domain;

import com.lanladex.common.exception.InvalidFileNameException;

class ElementRecord extends FileName {

	ElementRecord(String name) throws InvalidFileNameException {
		super(name);
	}
	
	public String getBaseName() {
		return getName();
	}

}
