/*
 * Per-thread accessor plus a flag marking an access check in progress.
 */
package com.lanladex.service.model.item.obtained;

import cipher.UserPassword;

class AccessState {
	public boolean inCheck;
	public UserPassword accessor;
}
