/*
 * Wraps a billing response code and its message; isSuccess compares the code with
 * IabHelper.RESULT_OK, and isFailure is its exact negation, so every other code counts as a
 * failure.
 */
package com.meltevia.pay.billing;

/**
 * The outcome of a billing operation: Google Play's response code (0 = OK) and a message.
 */
public final class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }

    public final boolean isSuccess() {
        return response == IabHelper.RESULT_OK;
    }

    public final boolean isFailure() {
        return !isSuccess();
    }
}
