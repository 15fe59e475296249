/*
 * Carries a request failure as an int code plus the underlying exception as its cause. The static
 * factories choose the code for network, I/O, HTTP-status and parse failures.
 */
package com.evlato.vstar.request.error;

import java.io.IOException;

/**
 * A failed request. The code is one of the codes below, or the server's result code when the reply
 * fails its result check.
 */
public class ApiException extends Exception {
    public static final int NETWORK_ERROR = 1;
    public static final int IO_ERROR = 2;
    public static final int HTTP_ERROR = 3;
    public static final int PARSE_ERROR = 4;

    private int code;

    public ApiException(int code, Exception cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ApiException networkError(Exception e) {
        return new ApiException(NETWORK_ERROR, e);
    }

    public static ApiException ioError(IOException e) {
        return new ApiException(IO_ERROR, e);
    }

    /**
     * A bad status has no exception of its own, so a new one carries the status in its message;
     * for example, 404 gives the cause message "http status 404".
     */
    public static ApiException httpError(int status) {
        return new ApiException(HTTP_ERROR, new Exception("http status " + status));
    }

    public static ApiException parseError(Exception e) {
        return new ApiException(PARSE_ERROR, e);
    }
}
