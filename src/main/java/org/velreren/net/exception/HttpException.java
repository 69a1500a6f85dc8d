package org.velreren.net.exception;

/**
 * A request that failed, with its cause or the HTTP status the server gave.
 */
public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int status) {
        super("HTTP status " + status);
    }
}
