/*
 * Stand-in for the in-app billing helper's result (Google Play billing can't be had): a response
 * code, 0 for success, and a message.
 */
package com.android.vending.billing.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
