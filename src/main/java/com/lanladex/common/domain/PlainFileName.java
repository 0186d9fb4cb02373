package com.lanladex.common.domain;

import com.lanladex.common.exception.InvalidFileNameException;

/**
 * A file name made from any string by FileName.fromAnyName.
 */
public class PlainFileName extends FileName {

	public PlainFileName(String name) throws InvalidFileNameException {
		super(name);
	}

}
