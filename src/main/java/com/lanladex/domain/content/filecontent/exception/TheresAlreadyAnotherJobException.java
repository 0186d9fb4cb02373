package com.lanladex.domain.content.filecontent.exception;

/**
 * This exception will be thrown if a request is made but
 * there's already another job running.
 */
public class TheresAlreadyAnotherJobException extends Exception {

    /**
     * A checked exception outside the IOException hierarchy, so it must be declared separately.
     */
    private static final long serialVersionUID = 1L;

}
