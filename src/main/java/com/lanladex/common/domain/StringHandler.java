/*
 * A NodeName built from trimmed text. When flagVerify is false, the trimmed name needs at least 7
 * characters or InvalidFileNameException is thrown. The buffer constructor performs no such check.
 */
package com.lanladex.common.domain;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.exception.InvalidFileNameException;

import java.nio.ByteBuffer;

public class StringHandler extends NodeName {
	
	public StringHandler(String name, boolean flagVerify) throws InvalidFileNameException {
		super(name.trim());
		if (!flagVerify && getName().length() < 7) {
			throw new InvalidFileNameException(Messages.format("UserInfo.3",7));
		}
	}
	
	public StringHandler(ByteBuffer buff) {
		super(buff);
	}
	
	public static StringHandler read(ByteBuffer buff) {
		return new StringHandler(buff);
	}

}
