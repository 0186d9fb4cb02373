package com.lanladex.common.exception;

public class NotImplementedExceptio2 extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
