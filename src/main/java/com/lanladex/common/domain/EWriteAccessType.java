/*
 * Actions that EWriteAccessScope's can and check methods grant or refuse per scope.
 */
package com.lanladex.common.domain;

/**
 * Kinds of write access
 */
public enum EWriteAccessType {
	COMMENT,
	CONFIRM_MEMBERS,
	DELETE_ANY_COMMENTS,
	EDIT_ELEMENT,

	ADD_LINKS,
	CREATE_FOLDERS,
	MOVE,
	ADD_FILES,

	INVITE_MEMBERS,
	WRITE,

	MANAGE_ACCESS_RIGHTS,

	FULL,
}
