/*
 * Checked exception for challenge question service failures; constructors that take a cause build
 * the message from the cause's message and also store the cause in a protected field.
 */
package com.rsa.csd.mcf.acsp.challengequestion.impl;

public class ChallengeQuestionServiceException extends Exception {
    private static final long serialVersionUID = 1L;
    protected Throwable cause;

    public ChallengeQuestionServiceException() {
        super();
    }

    public ChallengeQuestionServiceException(String message) {
        super(message);
    }

    public ChallengeQuestionServiceException(String message, Throwable cause) {
        // The cause must be non-null because getMessage is called on it; message x with cause
        // message y gives x, a newline, then CAUSE: y.
        super(message + "\nCAUSE: " + cause.getMessage(), cause);
        this.cause = cause;

    }

    public ChallengeQuestionServiceException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.cause = cause;

    }
}
