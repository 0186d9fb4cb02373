/*
 * Checked exception that UserSession.login throws while a user is already set.
 */
package com.lanladex.domain.identity;

public class AlreadyLoggedInException extends Exception {

	private static final long serialVersionUID = 1L;

}
