/*
 * Sample adapter: it logs the string passed in, returns a fixed string for testStringReturn, and
 * answers jniCallTest later by posting a callback onto the GL thread.
 */
package wyd.thirdparty;

import android.util.Log;

import wyd.adapter.WydExtenderBase;

public class WydAdapterSample extends WydExtenderBase {
    public WydAdapterSample(long addr){
        super(addr);
    }

    public void jniCallTest(final String params){
        Log.i("WydExtenderBase",params);
        //切换到GL线程后再回调
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The callback reuses the name jniCallTest and sends a fixed message, not the
                // incoming params.
                callbackByMethodName(m_cppObjectAddr,"jniCallTest","this is call back params");
            }
        });
    }

    public String testStringReturn(String params){
        Log.i("WydExtenderBase",params);
        return "This is a message sended to lua directlly";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }
}
