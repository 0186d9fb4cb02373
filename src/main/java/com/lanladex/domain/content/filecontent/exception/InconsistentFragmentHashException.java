package com.lanladex.domain.content.filecontent.exception;

import container.ObtainedContainer;

import com.lanladex.domain.content.remote.upload.production.ProducedFragment;

/**
 * Thrown when an existing fragment does not match the produced fragment data.
 */
public class InconsistentFragmentHashException extends Exception {

    private static final long serialVersionUID = 1L;
    private ObtainedContainer existing;
    private ProducedFragment data;

    /**
     * The message joins the string forms of both objects. A null argument appears as "null" rather
     * than causing a failure.
     */
    public InconsistentFragmentHashException(ObtainedContainer existing, ProducedFragment data) {
        super(existing + ", " + data);
        this.existing = existing;
        this.data = data;
    }

}
