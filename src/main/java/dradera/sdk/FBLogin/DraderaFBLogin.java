/*
 * Bridges Facebook SDK login to the backend. init registers a callback on the shared
 * CallbackManager, faceBookLogin stores the game's result callback and starts the Facebook login,
 * and the host activity forwards onActivityResult so the manager can deliver the outcome. On
 * Facebook success the user id and access token are posted to the Facebook login URL, and the
 * server reply becomes a Bundle passed to the result callback as LOGIN_SUCCESS or LOGIN_FAILED.
 * Cancels, Facebook errors and HTTP errors all report LOGIN_FAILED with code -100, so
 * faceBookLogin must have set callback before any outcome arrives.
 */
package dradera.sdk.FBLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import dradera.sdk.callback.DraderaHttpCallback;
import dradera.sdk.callback.DraderaResultCallback;
import dradera.sdk.conf.DraderaHttpParams;
import dradera.sdk.conf.DraderaUrl;
import dradera.sdk.http.DraderaHttpRequest;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DraderaFBLogin {

    /**
     * Receiver of LOGIN_SUCCESS and LOGIN_FAILED, replaced on each faceBookLogin call, so results
     * go to the most recent caller.
     */
    private DraderaResultCallback callback;

    /**
     * Context for the backend POST, set by init.
     */
    static Activity sActivity;

    private static DraderaFBLogin sInstance = null;
    /**
     * One instance per class load; the same manager must receive both the registered callback and
     * the forwarded activity results.
     */
    static CallbackManager manager = CallbackManager.Factory.create();

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static DraderaFBLogin getInstance() {
        if (null == sInstance) {
            sInstance = new DraderaFBLogin();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        sActivity = activity;
        LoginManager.getInstance().registerCallback(manager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String fbUserId = loginResult.getAccessToken().getUserId();
                String fbToken = loginResult.getAccessToken().getToken();
                Log.d("xcc", "fbUserId =" + fbUserId);
                // Exchanges the Facebook user id and access token for the backend's own login
                // data.
                thirdPartyLogin(DraderaUrl.URL_FACE_BOOK_LOGIN, fbUserId, fbToken);

            }

            @Override
            public void onCancel() {
                loginFailed("cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                // String.format with %s turns a null exception message into the text "null".
                loginFailed(String.format("%s", exception.getMessage()));
            }
        });
    }

    private void thirdPartyLogin(String url, String userId, String token) {
        String params = DraderaHttpParams.thirdPartyLogin(userId, token);
        DraderaHttpRequest.doPost(sActivity, url, params, new DraderaHttpCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                // Expects JSON with an integer code and a string msg; a missing key throws
                // JSONException out to the HTTP layer.
                JSONObject res = new JSONObject(result);
                int code = res.getInt("code");
                String msg = res.getString("msg");
                Bundle b = new Bundle();
                if (code == 0) {
                    // data is read as a string and parsed again, so it works whether the server
                    // sends an object or a JSON-encoded string.
                    JSONObject data = new JSONObject(res.getString("data"));
                    String token = data.getString("token");
                    int userId = data.getInt("user_id");
                    int time = data.getInt("time");
                    String sign = data.getString("sign");
                    b.putInt("code", code);
                    b.putString("token", token);
                    b.putString("sign", sign);
                    b.putInt("user_id", userId);
                    b.putInt("time", time);
                    callback.onCallBack("LOGIN_SUCCESS", b);
                } else {
                    b.putInt("code", code);
                    b.putString("msg", msg);
                    callback.onCallBack("LOGIN_FAILED", b);
                }
            }

            @Override
            public void onError(String msg) {
                loginFailed(msg);
            }
        });

    }

    /**
     * Uses the fixed code -100 for failures found on the client side: cancel, Facebook error or
     * HTTP error.
     */
    private void loginFailed(String msg) {
        Bundle b = new Bundle();
        b.putInt("code", -100);
        b.putString("msg", msg);
        callback.onCallBack("LOGIN_FAILED", b);
    }

    public void faceBookLogin(Activity activity, DraderaResultCallback callback) {
        this.callback = callback;
        // Asks only for public_profile; the outcome arrives through onActivityResult and the
        // callback registered in init.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));

    }

    /**
     * Must be called from the host activity's onActivityResult, or the Facebook callback never
     * fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        manager.onActivityResult(requestCode, resultCode, data);
    }
}
