/*
 * Extends Throwable directly; CommandException maps it to NOT_A_FOLDER.
 */
package com.lanladex.cmd.exceptions;

public class NotAFolderException extends Throwable {
    private static final long serialVersionUID = -8768535198101670909L;
}
