package com.lanladex.domain.content.filecontent.exception;

/**
 * This type of exceptions are returned when the file was already downloaded.
 */
public class AlreadyHereDownloadException extends DownloadException {

    /**
     * Being a DownloadException, it is also an IOException through FileContentException.
     */
    private static final long serialVersionUID = 1L;

}
