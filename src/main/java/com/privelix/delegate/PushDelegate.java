/*
 * Passes push-service results (registration, tags, text messages, notifications) on to a
 * native-side listener. Each result callback checks the handle set by setDelegate. When the handle
 * is non-zero, the callback posts a runnable to the GL thread through WydExtenderBase, and that
 * runnable calls callbackByMethodName on the callback object with a group name and the result
 * string. When the handle is zero, the callback only logs. Unlike PassportDelegate, the listener
 * receives the result text itself, not a JSON wrapper.
 */
package com.privelix.delegate;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydExtenderBase;

public class PushDelegate implements IPushDelegate {
    /**
     * Handle from setDelegate; zero turns forwarding off. The runnable reads it when it runs, not
     * when it is posted.
     */
    private long m_cppObjAddr = 0;
    private PushDelegate passportDelegate = null;
    /**
     * When it is not null, this must be a WydExtenderBase; each runnable copies it when it is
     * created.
     */
    private Object m_callbackObject = null;

    public void setCallbackObject(Object callbackObject) {
        m_callbackObject = callbackObject;
    }

    public PushDelegate() {

    }

    @Override
    public void setDelegate(long cppAddr) {
        this.m_cppObjAddr = cppAddr;
    }

    @Override
    public long getDelegate() {
        return m_cppObjAddr;
    }

    class WydAccountCallbackRunnable implements Runnable {
        WydAccountCallbackRunnable(Object callbackObject, String methodName, String jsonArg) {
            m_callbackObject = callbackObject;
            m_methodName = methodName;
            m_jsonArg = jsonArg;

        }

        @Override
        public void run() {
            // Uses the runnable's own copy of the callback object; if that copy is null, the call
            // is skipped.
            if (m_callbackObject != null) {
                Log.i("PushDelegate", "PushDelegate()");
                ((WydExtenderBase) m_callbackObject).callbackByMethodName(m_cppObjAddr, m_methodName, m_jsonArg);
                Log.i("PushDelegate", "PushDelegate()");
            }
        }

        private Object m_callbackObject;
        private String m_methodName;
        private String m_jsonArg;
    }

    //在GL线程把返回的原始字符串回调给调用方
    public void stringToJson(String methodName, String type, String result) {

        JSONObject params = new JSONObject();
        try {
            params.put("ReturnType", type);
            // A null result throws NullPointerException here, so nothing is posted for it.
            params.put("ResultMessage", result.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("PushDelegate", "before runOnGLThread");
        // The callback receives methodName and the result unchanged. For example,
        // onSetTagResult("ok") leads to callbackByMethodName(handle, "setTag", "ok") on the GL
        // thread.
        PushDelegate.WydAccountCallbackRunnable callbackRunnable = new PushDelegate.WydAccountCallbackRunnable(m_callbackObject, methodName, result);
        WydExtenderBase.runOnGLThread(callbackRunnable);

    }

    @Override
    public void onRegisterResult(String result) {
        if (m_cppObjAddr != 0) {
            Log.i("onRegisterResult", String.format("onRegisterResult(%d)..." + "%s", m_cppObjAddr, result));
            //有回调
            stringToJson("register", "onRegister", result);
        } else {
            Log.i("Register", "Register delegate=null" + result);
            //没有回调
        }
    }

    @Override
    public void onUnregisterResult(String result) {
        if (m_cppObjAddr != 0) {
            Log.i("onunRegisterResult", String.format("onunRegisterResult(%d)..." + "%s", m_cppObjAddr, result));
            //有回调
            stringToJson("unregister", "onunregister", result);
        } else {
            Log.i("Register", "unRegister delegate=null" + result);

            //没有回调
        }
    }

    @Override
    public void onSetTagResult(String result) {
        if (m_cppObjAddr != 0) {
            Log.i("onsetTag", String.format("onSetTagResult(%d)..." + "%s", m_cppObjAddr, result));
            //有回调
            stringToJson("setTag", "onsetTag", result);

        } else {
            Log.i("onsetTag", "setTag delegate=null" + result);
            //没有回调
        }
    }

    @Override
    public void onDeleteTagResult(String result) {
        if (m_cppObjAddr != 0) {
            Log.i("onDeleteTag", String.format("onDeleteTagResult(%d)..." + "%s", m_cppObjAddr, result));
            //有回调
            stringToJson("deleteTag", "onDeleteTag", result);
        } else {
            Log.i("onDeleteTag", "DeleteTag delegate=null" + result);

            //没有回调
        }
    }

    @Override
    public void onTextMessage(String result) {
        if (m_cppObjAddr != 0) {
            Log.i("onTextMessage", String.format("onTextMessage(%d)..." + "%s", m_cppObjAddr, result));
            //有回调
            stringToJson("onTextMessage", "onTextMessage", result);
        } else {
            Log.i("onTextMessage", "onTextMessage delegate=null" + result);

            //没有回调
        }
    }

    @Override
    public void onOthersResult(String type, String result) {
        if (m_cppObjAddr != 0) {
            // The caller supplies type, and the group is always "others". type appears only in
            // this log line and does not reach the listener.
            Log.i("onOthersResult", String.format("onOthersResult(%d)..." + "%s:%s", m_cppObjAddr, type, result));
            //有回调
            stringToJson("others", type, result);
        } else {
            Log.i("onOthersResult", "onOthersResult delegate=null" + result);

            //没有回调
        }
    }


    @Override
    public void onNotifactionShowedResult(String result) {
        if (m_cppObjAddr != 0) {
            Log.i("onNotifactionShowedResult", String.format("onNotifactionShowedResult(%d)..." + "%s", m_cppObjAddr, result));
            //有回调
            stringToJson("notifactionShowed", "onNotifactionShowed", result);
        } else {
            Log.i("onNotifactionShowedResult", "onNotifactionShowedResult delegate=null" + result);

            //没有回调
        }
    }

    @Override
    public void onNotifactionClickedResult(String result) {
        if (m_cppObjAddr != 0) {
            Log.i("onNotifactionClickedResult", String.format("onNotifactionClickedResult(%d)..." + "%s", m_cppObjAddr, result));
            //有回调
            stringToJson("notifactionClicked", "onNotifactionClicked", result);
        } else {
            Log.i("onNotifactionClickedResult", "onNotifactionClickedResult delegate=null" + result);

            //没有回调
        }
    }
}
