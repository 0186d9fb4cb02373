/*
 * Extends Throwable, not Exception; CommandException maps it to FOLDER_NOT_EMPTY.
 */
package com.lanladex.cmd.exceptions;

public class FolderNotEmptyException extends Throwable {
    private static final long serialVersionUID = -5806901520933667543L;
}
