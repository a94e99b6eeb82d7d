package com.rsa.csd.api;

/**
 * Checked exception of the PassMark API. The nested subclasses name the failures that callers
 * tell apart: bad arguments, a missing GeoIP configuration and database errors.
 */
public class PassMarkException extends Exception {

    private static final long serialVersionUID = 1L;

    public PassMarkException() {
        super();
    }

    public PassMarkException(String message) {
        super(message);
    }

    /**
     * As with Throwable(Throwable), the message becomes the cause's toString.
     */
    public PassMarkException(Throwable cause) {
        super(cause);
    }

    public PassMarkException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * An argument of an API call is missing or invalid.
     */
    public static class IllegalArgumentException extends PassMarkException {

        private static final long serialVersionUID = 1L;

        /**
         * Checked, unlike java.lang.IllegalArgumentException, whose simple name this nested class
         * shadows inside PassMarkException and wherever it is imported.
         */
        public IllegalArgumentException(String message) {
            super(message);
        }
    }

    /**
     * A lookup needed GeoIP data but no GeoIP provider is configured. Callers treat it as an
     * expected condition, not as corrupt data.
     */
    public static class GeoIPNotConfiguredException extends PassMarkException {

        private static final long serialVersionUID = 1L;

        /**
         * A distinct type so callers can catch it apart from other PassMarkExceptions.
         */
        public GeoIPNotConfiguredException(String message) {
            super(message);
        }
    }

    /**
     * A database read or write failed, or a row was in a state that forbids the operation.
     */
    public static class DatabaseException extends PassMarkException {

        private static final long serialVersionUID = 1L;

        public DatabaseException(String message) {
            super(message);
        }
    }
}
