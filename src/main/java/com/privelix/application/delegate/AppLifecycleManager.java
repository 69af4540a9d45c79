/*
 * Loads the delegate classes named in the asset lifecycle.properties and passes lifecycle events
 * on to them. initDelegateConfigs must run first: it stores the application Context and puts an
 * instance of each listed class into the application list or the activity list. onCreate,
 * onActivityCreate, onOthers and onActivityOthers then call each registered delegate in turn,
 * passing that Context. Every delegate call sits in its own try block, so an exception is printed
 * and the loop moves on to the next delegate.
 */
package com.privelix.application.delegate;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * 生命周期委托
 */
public class AppLifecycleManager {

    private static final String tag = "AppLifecycleManager";
    /**
     * Created on the first Instance() call and reused after that.
     */
    private static AppLifecycleManager instance;
    /**
     * Static, and set only by initDelegateConfigs; any delegate called before that receives null.
     */
    private static Context context;
    private List<IApplicationDelegate> appDelegates = new ArrayList<>();
    private List<IActivityDelegate> activityDelegates = new ArrayList<>();

    public static AppLifecycleManager Instance() {
        if (instance == null) {
            instance = new AppLifecycleManager();
        }
        return instance;
    }

    /**
     * Each property maps a fully qualified class name to "IApplicationDelegate" or
     * "IActivityDelegate", and other values are skipped. Properties is a hash table, so the
     * registration order need not match the file order. A class that cannot be found or built
     * throws out of this method: earlier classes stay registered and later ones are never added.
     * Calling this method again appends duplicates.
     */
    public void initDelegateConfigs(Context applicationContext) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        context = applicationContext;
        InputStream inputStream = applicationContext.getAssets().open("lifecycle.properties");
        try {
            // An empty asset is logged and registers nothing; a missing asset already threw from
            // open above.
            if (inputStream.available() <= 0) {
                Log.e(tag, "unable read lifecycle.properties");
            } else {
                Properties properties = new Properties();
                properties.load(inputStream);
                Enumeration<Object> keys = properties.keys();
                while (keys.hasMoreElements()) {
                    String className = (String) keys.nextElement();
                    String strCategory = properties.getProperty(className);

                    if (strCategory.equals("IApplicationDelegate")) {
                        addAppDelegate(className);
                    } else if (strCategory.equals("IActivityDelegate")){
                        addActivityDelegate(className);
                    }
                }
            }
        } finally {
            inputStream.close();
        }
    }

    private void addAppDelegate(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Class<?> delegateClass = Class.forName(className);
        // Needs an accessible no-argument constructor; a class that does not implement the
        // interface fails with ClassCastException.
        IApplicationDelegate appDelegate = (IApplicationDelegate) delegateClass.newInstance();
        appDelegates.add(appDelegate);
    }

    private void addActivityDelegate(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException{
        Class<?> delegateClass = Class.forName(className);
        IActivityDelegate activityDelegate = (IActivityDelegate) delegateClass.newInstance();
        activityDelegates.add(activityDelegate);
    }
    /*start-------------------------
    application onCreate
    *
    * */
    public void onCreate() {
        // Each application delegate gets onCreate with the stored Context, in list order.
        for (IApplicationDelegate appDelegate : appDelegates) {
            try {
                appDelegate.onCreate(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /*end-------------------------*/
    /*start-------------------------
    MainActivity Hook
    *
    * */

    public void onActivityCreate(){
        for (IActivityDelegate delegate : activityDelegates) {
            try{
                delegate.onCreate(context);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public void onOthers(String methodName, Object[] arg){
        for (IActivityDelegate delegate : activityDelegates) {
            try{
                delegate.onOthers(context, methodName, arg);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Forwards in the same way as onOthers: to each activity delegate's onOthers.
     */
    public void onActivityOthers(String methodName, Object[] arg){
        for (IActivityDelegate delegate : activityDelegates) {
            try{
                delegate.onOthers(context, methodName, arg);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
