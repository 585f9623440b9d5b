package com.landicorp.android.eptapi.exception;

/**
 * A request could not be passed to the terminal's device service (not logged in, service gone).
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
