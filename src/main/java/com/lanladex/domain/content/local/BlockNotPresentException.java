package com.lanladex.domain.content.local;

import java.io.IOException;

/**
 * This exception will be thrown when a block is not present.
 */
public class BlockNotPresentException extends IOException {

    /**
     * As an IOException, it can be thrown from any method that declares IOException.
     */
    private static final long serialVersionUID = 1L;

}
