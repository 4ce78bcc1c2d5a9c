package com.calletro.util.exception;

/**
 * With only a cause, the message is the cause's toString(), or null when the cause is null.
 */
public class APException extends Exception {

    public APException(Throwable cause) {
        super(cause);
    }

    /**
     * A failed HTTP call; code is the response status, 0 when there was no response.
     */
    public static class APConnectionException extends APException {
        private int code;

        /**
         * Without a code, getCode returns 0, the int default.
         */
        public APConnectionException(Throwable cause) {
            super(cause);
        }

        public APConnectionException(Throwable cause, int code) {
            super(cause);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
