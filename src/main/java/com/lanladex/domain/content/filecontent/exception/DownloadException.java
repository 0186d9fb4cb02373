/*
 * Base of the download failures: a FileContentException, and so an IOException, with an optional
 * message.
 */
package com.lanladex.domain.content.filecontent.exception;

public class DownloadException extends FileContentException {
    
    private static final long serialVersionUID = 1L;

    public DownloadException() {
        super();
    }

    public DownloadException(String message) {
        super(message);
    }
}
