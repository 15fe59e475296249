package com.evlato.vstar.request;

/**
 * Pairs an error code with its exception; only the code is exposed.
 */
public class ResultError {
    private Exception cause;
    private int code;

    public ResultError(int code, Exception cause) {
        this.code = code;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }
}
