/*
 * Root of the file content failures; extending IOException lets any IOException handler also catch
 * each subtype.
 */
package com.lanladex.domain.content.filecontent.exception;

import java.io.IOException;

public class FileContentException extends IOException {

    private static final long serialVersionUID = 1L;

    public FileContentException() {
        super();
    }

    public FileContentException(String message) {
        super(message);
    }
}
