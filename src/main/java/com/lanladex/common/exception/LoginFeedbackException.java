/*
 * Non-reportable feedback exception for a failed login. It records whether the problem concerns
 * the user; otherwise the problem is treated as one about the password.
 */
package com.lanladex.common.exception;

public class LoginFeedbackException extends FeedbackException {

    private static final long serialVersionUID = 1L;

    private boolean exceptionAboutUser = false;

    public LoginFeedbackException(String message,
                                  boolean aboutUser) {
        super(message, false);
        exceptionAboutUser = aboutUser;
    }

    public boolean isAboutUser() {
        return exceptionAboutUser;
    }

    public boolean isAboutPassword() {
        return !exceptionAboutUser;
    }

}
