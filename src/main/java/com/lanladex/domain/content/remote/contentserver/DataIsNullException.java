package com.lanladex.domain.content.remote.contentserver;

/**
 * This type of exception will be thrown when data is null.
 */
public class DataIsNullException extends Exception {

    /**
     * A checked exception, outside the IOException hierarchy of this package.
     */
    private static final long serialVersionUID = 1L;

}
