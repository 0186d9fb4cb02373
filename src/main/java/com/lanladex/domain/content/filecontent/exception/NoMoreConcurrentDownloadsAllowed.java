package com.lanladex.domain.content.filecontent.exception;

import com.lanladex.application.resources.Messages;

/**
 * This exception will be thrown when trying to download a file when there are no more concurrent downloads allowed.
 */
public class NoMoreConcurrentDownloadsAllowed extends DownloadException {

    private static final long serialVersionUID = 1L;

    /**
     * The text always comes from the localized bundle. No constructor takes a custom message.
     */
    public NoMoreConcurrentDownloadsAllowed() {
        super(Messages.getString("Error.NoMoreConcurrentDownloadsAllowed"));
    }
}
