/*
 * Base of the upload failures: a FileContentException whose constructors pass an optional message
 * on unchanged.
 */
package com.lanladex.domain.content.filecontent.exception;

public class UploadException extends FileContentException {

    private static final long serialVersionUID = 1L;

    public UploadException(String message) {
        super(message);
    }

    public UploadException() {
        super();
    }
}
