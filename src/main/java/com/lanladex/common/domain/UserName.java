/*
 * A NodeName for user names built from trimmed text. The one-argument constructor rejects names
 * shorter than 4 characters and names that contain '@' or '+'. The two-argument constructor skips
 * both checks, and the buffer readers perform none.
 */
package com.lanladex.common.domain;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.exception.InvalidFileNameException;

import java.nio.ByteBuffer;

public class UserName extends NodeName {
	
	
	public UserName(String name) throws InvalidFileNameException {
		super(name.trim());
		if (getName().length() < 4) {
			throw new InvalidFileNameException(Messages.format("UserInfo.3",4));
		}
		// Checks the untrimmed argument. Trimming removes only leading and trailing whitespace, so
		// the outcome is the same as checking the trimmed name.
		if (name.indexOf('@') != -1 || name.indexOf('+') != -1)
			throw new InvalidFileNameException(Messages.getString("UserInfo.4"));
	}

	/**
	 * Same as constructor but it does not check the name.
	 */
	public UserName(String flagVerify_rubbish_may_be_anything, boolean flagVerify) throws InvalidFileNameException {
		super(flagVerify_rubbish_may_be_anything.trim());
		// Only the false flag is expected here.
		assert ! flagVerify;
	}

	public UserName(ByteBuffer buffer) {
		super(buffer);
	}
	public static UserName read(ByteBuffer buffer) {
		return new UserName(buffer);
	}
	public static UserName fromBuffer(ByteBuffer buffer) {
		return new UserName(buffer);
	}
	public static UserName fromBytes(ByteBuffer buffer) {
		return new UserName(buffer);
	}

}
