package com.privelix.delegate;

/**
 * Receives a push provider's results; PushDelegate passes them on to the engine.
 */
public interface IPushDelegate {
    void setDelegate(long cppAddr);

    long getDelegate();

    void onRegisterResult(String result);

    void onUnregisterResult(String result);

    void onSetTagResult(String result);

    void onDeleteTagResult(String result);

    void onTextMessage(String result);

    void onOthersResult(String type, String result);

    void onNotifactionShowedResult(String result);

    void onNotifactionClickedResult(String result);
}
