/*
 * Stand-in for the Facebook SDK's LoginManager (the sign-in service can't be had): a login starts
 * the sign-in activity (action ACTION_LOGIN) for a result, as on a device; whoever plays that
 * activity answers RESULT_OK with the extras "user_id" and "access_token", RESULT_CANCELED, or
 * an extra "error". The CallbackManager hands that result back here, and it becomes
 * onSuccess, onCancel or onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 64206;
    private static final String TAG = "LoginManager";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                Log.d(TAG, "login result " + resultCode + (error == null ? "" : " error=" + error));
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    String userId = data == null ? null : data.getStringExtra("user_id");
                    String token = data == null ? null : data.getStringExtra("access_token");
                    if (userId == null || token == null) {
                        callback.onError(new FacebookException("no user id or access token"));
                    } else {
                        callback.onSuccess(new LoginResult(new LoginResult.AccessToken(userId, token)));
                    }
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
