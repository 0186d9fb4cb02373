/*
 * A FileContentException with no message, built only through the default constructor.
 */
package com.lanladex.domain.content.filecontent.exception;

public class NoValidCertificateException extends FileContentException {

    private static final long serialVersionUID = 1L;

}
