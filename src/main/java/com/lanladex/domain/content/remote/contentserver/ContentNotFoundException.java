package com.lanladex.domain.content.remote.contentserver;

/**
 * This exception will be thrown when requested content cannot be found.
 */
public class ContentNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public ContentNotFoundException(String key) {
        // The key is put into the message, so a null key reads as "null".
        super("Content not found for " + key);
    }

}
