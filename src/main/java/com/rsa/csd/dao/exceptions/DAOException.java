package com.rsa.csd.dao.exceptions;

/**
 * Checked exception of the data access objects; it carries the failure that caused it.
 */
public class DAOException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only a cause can be given; the message becomes the cause's toString.
     */
    public DAOException(Throwable cause) {
        super(cause);
    }
}
