/*
 * Base class for Unity plugins: subclasses are found by class name, instantiated by reflection,
 * and then driven by method name with a single String argument. Results flow back to Unity through
 * UnitySendMessage, addressed to the GameObject name that initPlugin gives each instance. Static
 * state holds the Activity and handlers. setActivity must run before runOnMainThread can deliver
 * anything, and setGLSurfaceView must run before runOnGLThread leaves the caller's thread.
 */
package wyd.adapter;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public abstract class WydExtenderBase {
    protected static final String TAG                          = "WydExtenderBase";

    /**
     * The addr argument is not stored; initPlugin passes -1, and a subclass needs a public
     * constructor taking a long for initPlugin to find it.
     */
    public WydExtenderBase(final long addr) {
    }

    protected static GLSurfaceView m_glSurfaceView             = null;
    protected static Handler       m_glThreadHandler           = null;
    protected long                 m_cppObjectAddr             = 0;

    protected static Activity      m_activity                  = null;
    protected static Handler       m_mainThreadHandler         = null;

    String                         m_gameobjectname            = null;

    public void callbackByMethodName(long cppObjectAddr, String methodName, String resultJson) {
        unitycallback(methodName, resultJson);
    }


    private WydExtenderBase() {
    }

    public static void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        m_glSurfaceView = glSurfaceView;
        m_glThreadHandler = m_glSurfaceView.getHandler();
    }

    public static void setActivity(Activity unityActivity) {
        m_activity = unityActivity;
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // the UI thread for runOnMainThread to post there; it throws on a thread without a Looper.
        m_mainThreadHandler = new Handler();
    }

    public static Activity getActivity() {
        return m_activity;
    }

    public void setGameobjectname(String name) {
        m_gameobjectname = name;
    }

    public void unitycallback(String methodName,String resultJson){
        Log.e("WydExtenderBase","unitycallback methodName = " + methodName + " resultJson = " + resultJson);
        // m_gameobjectname stays null until setGameobjectname runs, which initPlugin does right
        // after construction.
        UnityPlayer.UnitySendMessage(m_gameobjectname,methodName, resultJson);
    }

    public abstract String getVersion();

    public static void runOnNewThread(Runnable runnable) {
        if (null != runnable) {
            new Thread(runnable).start();
        }
        else {
            Log.e(TAG, "error:runnable is null");
        }
    }

    public static void runOnGLThread(final Runnable runnable) {
        // Prefers the surface's GL queue, then the handler; with neither set, the runnable runs
        // synchronously on the caller's thread.
        if (null != m_glSurfaceView) {
            m_glSurfaceView.queueEvent(runnable);
            Log.d(TAG, "null != m_glSurfaceView");
        }
        else if (null != m_glThreadHandler) {
            m_glThreadHandler.post(runnable);
            Log.d(TAG, "null != m_glThreadHandler");
        }
        else {
            Log.i(TAG, "call runnable invoked on main thread");
            runnable.run();
        }
    }

    public static void runOnMainThread(final Runnable runnable) {
        if (null != m_mainThreadHandler) {
            m_mainThreadHandler.post(runnable);
        }
        else {
            if (null != m_activity) {
                if (m_activity instanceof Activity) {
                    m_activity.runOnUiThread(runnable);
                }
            }
        }
    }

    @Override
    protected void finalize() {
        Log.i(TAG, "call finalize()");
    }

    public static boolean isClassExist(String classname) {
        // Names may use '/' separators as in JNI, e.g. "wyd/adapter/Foo" becomes
        // "wyd.adapter.Foo"; the result is true only when the class loads and is WydExtenderBase
        // or extends it.
        if (classname.length() < 1) {
            return false;
        }
        classname = classname.replace("/", ".");
        boolean result = false;
        try {
            Class clazz = Class.forName(classname);
            if (WydExtenderBase.class.isAssignableFrom(clazz)) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Class '" + classname + "' is not exist");
        }
        return result;
    }

    public static Object initPlugin(String sdkname,String gameobjectname){
        Object result = null;
        Log.v(TAG,"initPlugin className = " + sdkname + ",gameobjectname = " + gameobjectname);
        try {
            String classname = sdkname.replace("/", ".");
            Class interfaceClass = WydExtenderBase.class;
            // Class.forName also runs the class's static initializers; any failure in loading, the
            // subclass check or construction leaves result null.
            Class<?> pluginClass = Class.forName(classname);
            // 判断加载的类是否继承自WydExtenderBase
            if (interfaceClass.isAssignableFrom(pluginClass)) {
                // 获得这个类的实例
                result = pluginClass.getConstructor(long.class).newInstance(-1);
                ((WydExtenderBase)result).setGameobjectname(gameobjectname);
            }
            else {
                Log.e(TAG, "Class '" + classname + "' is not instanceof WydExtenderBase");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void interfaceAccess(String methodName, String methodParam) {
        Log.d(TAG,"interfaceAccess methodName = " + methodName + ",arg = " + methodParam);
        try {
            // getMethod finds only public methods, inherited ones included, that take exactly one
            // String; a missing method or an exception thrown inside it is printed and swallowed.
            this.getClass().getMethod(methodName, String.class).invoke(this, methodParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String extraInterfaceAccessRetString(String methodName, String methodParam) {
        Log.d(TAG,"extraInterfaceAccessRetString methodName = " + methodName + ",arg = " + methodParam);
        String rs = null;
        try {
            // Returns null when the lookup or call fails or when the method returns a non-String,
            // since the resulting ClassCastException is caught too.
            rs = (String) this.getClass().getMethod(methodName, String.class).invoke(this, methodParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

}
