/*
 * Passes login, account, init and purchase SDK callbacks on to a native-side listener. When
 * setDelegate has set a non-zero handle, each callback wraps its result in a JSON object with the
 * keys ReturnType and ResultMessage. It posts that object to the main thread through
 * WydExtenderBase, where the object from setCallbackObject receives callbackByMethodName with the
 * handle, a group name and the JSON. When the handle is zero, results are dropped, and some
 * callbacks only log them.
 */
package com.privelix.delegate;

import android.annotation.SuppressLint;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydExtenderBase;

public class PassportDelegate implements IPassportDelegate {
    /**
     * Opaque handle that is passed back unchanged to callbackByMethodName. Zero means no listener,
     * and each forwarding callback checks this value first.
     */
    private long delegate = 0;
    private PassportDelegate passportDelegate = null;
    /**
     * When it is not null, this must be a WydExtenderBase. Each runnable copies it when it is
     * built, so a later setCallbackObject call does not change callbacks already posted.
     */
    private Object m_callbackObject = null;
    public final static String LOGIN_SUCCESS = "success";
    public final static String LOGIN_FAILD = "faild";
    public final static String LOGIN_CANCEL = "cancel";

    public void setCallbackObject(Object callbackObject) {
        this.m_callbackObject = callbackObject;
    }

    public PassportDelegate() {

    }


    @Override
    @SuppressLint("DefaultLocale")
    public void onInitSuccess(String result) {
        // Init results go to the group "initSDK" with the type "Complete" or "failed".
        if (this.delegate != 0) {
            stringToJson("initSDK", "Complete", result);
        }

    }

    @Override
    public void onInitFail(String result) {
        if (this.delegate != 0) {
            stringToJson("initSDK", "failed", result);
        }

    }

    @Override
    public void onLoginSuccess(String result) {
        if (this.delegate != 0) {
            // %d formats the long handle into the log line.
            Log.i("PassportDelegate", String.format("OnLogonSuccess(%d)..." + "%s", this.delegate, result));
            // For example, result "abc" sends method "login" with
            // {"ReturnType":"LoginSuccess","ResultMessage":"abc"}.
            stringToJson("login", "LoginSuccess", result);
        } else {
            Log.i("UserLogon", "OnLogonSuccess delegate=null" + result);
        }

    }

    @Override
    public void onLoginFail(String result) {
        Log.e("onLoginFail", result);
        if (this.delegate != 0) {
            stringToJson("login", "LoginFailed", result);
        }
    }

    @Override
    public void onLoginVerify(String result) {
        Log.d("onLoginVerify", result);
        if (this.delegate != 0) {
            stringToJson("login", "LoginVerify", result);
        }
    }

    @Override
    public void onLoginCancel(String result) {
        Log.e("onLoginCancel", result);
        if (this.delegate != 0) {
            stringToJson("login", "LoginCancel", result);
        }
    }

    @Override
    public void onLogoutSuccess(String result) {
        if (this.delegate != 0) {
            stringToJson("logout", "LogoutSuccess", result);
        }
    }

    @Override
    public void onLogoutFail(String result) {
        if (this.delegate != 0) {
            stringToJson("logout", "LogoutFail", result);
        }
    }

    @Override
    public void onRegisterSuccess(String result) {
        // Registration, check, relogin, password, e-mail binding and XML analysis results all use
        // the group "others" and differ only in ReturnType.
        if (this.delegate != 0) {
            stringToJson("others", "RegisterSuccess", result);
        }
    }

    @Override
    public void onRegisterFail(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "RegisterFail", result);
        }
    }

    @Override
    public void onCheck(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "Check", result);
        }
    }

    @Override
    public void onCheckResponeSuccess(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "CheckResponeSuccess", result);
        }
    }

    @Override
    public void onCheckResponeFail(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "CheckResponeFail", result);
        }
    }

    @Override
    public void onReloginSuccess(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "ReloginSuccess", result);
        }
    }

    @Override
    public void onReloginFail(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "ReloginFail", result);
        }

    }

    @Override
    public void onChangePasswordSuccess(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "ChangePasswordSuccess", result);
        }
    }

    @Override
    public void onChangePasswordFail(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "ChangePasswordFail", result);
        }
    }

    @Override
    public void onRetrievePasswordSuccess(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "RetrievePasswordSuccess", result);
        }
    }

    @Override
    public void onRetrievePasswordFail(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "RetrievePasswordFail", result);
        }

    }

    @Override
    public void onBindEMailSuccess(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "BindEMailSuccess", result);
        }
    }

    @Override
    public void onBindEMailFail(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "BindEMailFail", result);
        }

    }

    @Override
    public void onAnalysisXmlSuccess(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "AnalysisXmlSuccess", result);
        }

    }

    @Override
    public void onAnalysisXmlFail(String result) {
        if (this.delegate != 0) {
            stringToJson("others", "AnalysisXmlFail", result);
        }

    }


    @Override
    public void onCompleteTransaction(String result) {
        if (this.delegate != 0) {
            // Purchase outcomes use the group "startPurchase", with the same "Complete" and
            // "failed" type strings that init uses.
            stringToJson("startPurchase", "Complete", result);
        }
    }

    @Override
    public void onProductPurchaseFail(String result) {
        if (this.delegate != 0) {
            stringToJson("startPurchase", "failed", result);
        }
    }

    @Override
    public void onProductPurchaseCancel(String result) {
        if (this.delegate != 0) {
            stringToJson("startPurchase", "cancel", result);
        }

    }

    @Override
    public void onOthers(String result) {

    }

    @Override
    public void setDelegate(long dele) {
        this.delegate = dele;
    }

    @Override
    public long getDelegate() {
        return this.delegate;
    }

    class WydAccountCallbackRunnable implements Runnable {
        /**
         * Keeps its own copy of the callback object, which hides the outer field of the same name
         * inside this class.
         */
        WydAccountCallbackRunnable(Object callbackObject, String methodName, String jsonArg) {
            m_callbackObject = callbackObject;
            m_methodName = methodName;
            m_jsonArg = jsonArg;

        }

        @Override
        public void run() {
            // A null callback object makes the posted callback do nothing. Any object that is not
            // a WydExtenderBase throws ClassCastException at the cast.
            if (m_callbackObject != null) {
                // delegate here is the outer field, read when run executes, so a setDelegate call
                // between posting and running changes the handle that is sent.
                Log.i("WYDAccount", "WydAccountCallbackRunnable:run1()");
                ((WydExtenderBase) m_callbackObject).callbackByMethodName(delegate, m_methodName, m_jsonArg);
                Log.i("WYDAccount", "WydAccountCallbackRunnable:run2()");
            }
        }

        private Object m_callbackObject;
        private String m_methodName;
        private String m_jsonArg;
    }

    //将返回的字符串转换成Json格式，在主线程回调给调用方
    public void stringToJson(String methodName, String type, String result) {


        JSONObject params = new JSONObject();
        try {
            params.put("ReturnType", type);
            // A null result throws NullPointerException here, before anything is posted. A
            // JSONException is only printed, and the callback still goes out with whatever keys
            // were already added.
            params.put("ResultMessage", result.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("WYDAccount", "before runOnGLThread");

        // params.toString() produces compact JSON text, and that text is the argument the callback
        // receives.
        WydAccountCallbackRunnable callbackRunnable = new WydAccountCallbackRunnable(m_callbackObject, methodName, params.toString());
        WydExtenderBase.runOnMainThread(callbackRunnable);




    }

}
