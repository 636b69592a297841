/*
 * Unchecked exception whose four constructors pass an optional message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.pelmezo.android.stb.util.exception;

public class UnsupportedVideoTypeException extends RuntimeException {
    public UnsupportedVideoTypeException() {
    }

    public UnsupportedVideoTypeException(String message) {
        super(message);
    }

    public UnsupportedVideoTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedVideoTypeException(Throwable cause) {
        super(cause);
    }
}
