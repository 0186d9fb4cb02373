/*
 * Lists visibility levels, each with a byte code: 0 private, 1 shared, 2 public. Subscription and
 * password variants reuse the code of a base level, so getSimpleName and the localized toString
 * both report them as that level.
 */
package com.lanladex.common.domain;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.exception.ApplicationRuntimeException;

public enum EVisibility {
	PRIVATE(0),
	SHARED(1),
	PUBLIC(2),
	
	SHARED_SUBS(0),
	PUBLIC_SUBS(0),
	SHARED_AND_PUBLIC_SUBS(0),

	/**
	 * SHARED was constructed above, so its code, 1, is already set here.
	 */
	SHARED_WITH_PUBLIC_SUBS(SHARED.code),
	SHARED_BY_PASSWORD(SHARED.code),
	SHARED_BY_PASSWORD_WITH_PUBLIC_SUBS(SHARED.code);

	/**
	 * @return the code
	 */
	public byte getCode() {
		return code;
	}

	private EVisibility(int code) {
		this.code = (byte) code;
	}

	private byte code;
	
	
	public String getSimpleName() {
		switch (code) {
			case 0:
				return "Private";
			case 1:
				return "Shared";
			case 2:
				return "Public";
		}
		throw new ApplicationRuntimeException();
	}

	public String toString() {
		switch (this) {
			case PRIVATE:
			case SHARED_SUBS:
			case PUBLIC_SUBS:
			case SHARED_AND_PUBLIC_SUBS:
				return Messages.getString("EVisibility.0");
			case SHARED:
			case SHARED_WITH_PUBLIC_SUBS:
			case SHARED_BY_PASSWORD:
			case SHARED_BY_PASSWORD_WITH_PUBLIC_SUBS:
				return Messages.getString("EVisibility.1");
			case PUBLIC:
				return Messages.getString("EVisibility.2");
		}
		throw new ApplicationRuntimeException();
	}
}
