/*
 * Extends Throwable directly; CommandException maps it to METADATA_NOT_SET.
 */
package com.lanladex.cmd.exceptions;

public class MetadataNotSetException extends Throwable {
    private static final long serialVersionUID = 1058925325640730382L;
}
