/*
 * A DownloadException for unavailable content, carrying either the caller's message or a default
 * text looked up through Messages.
 */
package com.lanladex.domain.content.filecontent.exception;

import com.lanladex.application.resources.Messages;

public class ContentUnavailableDownloadException extends DownloadException {
    
    private static final long serialVersionUID = 1L;

    public ContentUnavailableDownloadException() {
        // The default text is fetched when the exception is constructed, so callers need not
        // supply one.
        super(Messages.getString("Error.ContentUnavailableDownloadException.mgs"));
    }

    public ContentUnavailableDownloadException(String message) {
        super(message);
    }
}
