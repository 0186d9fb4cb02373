/*
 * An UploadException whose two constructors hand an optional message unchanged to the parent.
 */
package com.lanladex.domain.content.filecontent.exception;

public class FileAlreadyUploadedException extends UploadException {

    private static final long serialVersionUID = 1L;

    public FileAlreadyUploadedException(String message) {
        super(message);
    }

    public FileAlreadyUploadedException() {
        super();
    }

}
