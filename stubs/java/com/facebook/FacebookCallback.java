/*
 * Stand-in for the Facebook SDK's callback (the sign-in service can't be had): how a login
 * answers.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
