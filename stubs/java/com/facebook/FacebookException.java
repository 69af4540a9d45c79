/*
 * Stand-in for the Facebook SDK's exception (the sign-in service can't be had): a failed login.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
