/*
 * Gives a Unity game static queries for device facts and runtime permissions, and reports
 * permission results back to it. getPermission stores the permission, the target GameObject and
 * the method name in static fields, then starts the request. The Activity's result later arrives
 * at onOthers, which checks it against those stored values and sends "true" or "false" through
 * UnitySendMessage. The fields hold only one pending request, so a second getPermission call
 * before the first result arrives replaces the first call's target.
 */
package com.privelix.androidFun;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.privelix.application.delegate.IActivityDelegate;

import java.util.Locale;

public class AndroidFuntion implements IActivityDelegate {
    /**
     * getPermission writes these three fields and onOthers reads them, both to match the result
     * and to address the reply.
     */
    static String m_sPermission = "";
    static String sGameObjectName = "";
    static String sCallFun = "";


    /**
     * getPermission uses this request code for every permission it asks for, whatever the
     * permission is. onOthers ignores results that carry any other code.
     */
    static int CODE_FOR_READ_EXTERNAL_STORAGE = 50004;
    public AndroidFuntion() {
    }
    @Override
    public void onOthers(Context context, String methodName, Object[] arg) {
        if(methodName.equals("onRequestPermissionsResult")){
            Log.i("LWJ", "onRequestPermissionsResult ");
            // arg is expected as {requestCode, permission, grantResult} in boxed form. Any other
            // layout throws ClassCastException here, and AppLifecycleManager catches and prints
            // it.
            int nReq = (Integer) arg[0];
            if(nReq == CODE_FOR_READ_EXTERNAL_STORAGE){
                String sPer = (String) arg[1];
                int nRet = (Integer)arg[2];
                // Sends "true" only when the result is for the permission last passed to
                // getPermission and it is PERMISSION_GRANTED; anything else sends "false".
                if(sPer.equals(m_sPermission)&&nRet == PackageManager.PERMISSION_GRANTED) {
                    Log.i("LWJ", "onRequestPermissionsResult m_sPermission = "+m_sPermission+", true");
                    // Each reply is posted from a newly started thread, not from the thread that
                    // delivered the result.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage(sGameObjectName, sCallFun, "true");
                        }
                    }).start();
                }else {
                    Log.i("LWJ", "onRequestPermissionsResult m_sPermission = "+m_sPermission+", false");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage(sGameObjectName, sCallFun, "false");
                        }
                    }).start();
                }
            }
        }
    }
    @Override
    public void onCreate(Context context) {
    }
    public static String getSystemLanguage(){
        Log.i("LWJ", "getSystemLanguage "+ Locale.getDefault().toString());
        // Returns Locale.toString, for example "en_US" for US English, or "fr" when no country is
        // set.
        return  Locale.getDefault().toString();
    }

    public static String getAndroidSystemVersion(){
        Log.i("LWJ", "getAndroidSystemVersion "+ Build.VERSION.SDK_INT);
        // Returns the platform API level as decimal text, for example "28".
        return  Build.VERSION.SDK_INT +"";
    }
    public static String getHavePermission(String sPermission) {
        // Checks the permission against the current Unity activity and returns the string "true"
        // or "false", not a boolean.
        String sRet = (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, sPermission) == PackageManager.PERMISSION_GRANTED)?"true":"false";

        Log.i("LWJ", "getHavePermission sPermission= "+sPermission+","+ sRet);

        return sRet;
    }
    public static void getPermission(String sObjName,String sFun,String sPermission){

        Log.i("LWJ", "getPermission "+ sObjName +" , "+  sFun + " , " + sPermission);

        // 记录回调目标，结果在 onRequestPermissionsResult 中返回
        m_sPermission = sPermission;
        sGameObjectName = sObjName ;
        sCallFun = sFun;

       // Asks for only the one permission just stored, so onOthers compares a single permission
       // name.
       ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{ sPermission }, CODE_FOR_READ_EXTERNAL_STORAGE);
    }
    public static String getDeviceId(){
        String deviceId = "";
        try {
            // The telephony device id is hashed to 32 lowercase hex characters. Any Throwable,
            // such as a SecurityException when the permission is missing, leaves "". A null or
            // empty id makes md5Digest return null, so callers can get either "" or null.
            deviceId = MD5.md5Digest(((TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Throwable th) {
        }
        return deviceId;
    }
}
