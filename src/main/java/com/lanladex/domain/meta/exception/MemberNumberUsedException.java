/*
 * Checked exception with a fixed message that carries an alternative member number supplied by
 * whoever throws it.
 */
package com.lanladex.domain.meta.exception;

public class MemberNumberUsedException extends Exception {
	private static final long serialVersionUID = 1L;
	private int alternativeNumber;

	public MemberNumberUsedException(int alternativeNumber) {
		super("A user with this membernumber already exists.");
		this.alternativeNumber = alternativeNumber;
	}

	public int getAlternativeNumber() {
		return alternativeNumber;
	}

}
