/*
 * One method per event, each given the module's result as a single string, so an implementation
 * only routes or parses that text. Most events come as a success and failure pair: init, login,
 * logout, register, relogin, password change and retrieval, email binding and XML parsing. Login
 * and purchase also report cancellation, and login can ask for verification. setDelegate and
 * getDelegate hold a long value attached to the receiver.
 */
package com.privelix.delegate;

/**
 * Receives the results of the account and purchase modules.
 */
public interface IPassportDelegate {
    void onInitSuccess(String result);

    void onInitFail(String result);

    void onLoginSuccess(String result);

    void onLoginFail(String result);

    void onLoginVerify(String result);

    void onLoginCancel(String result);

    void onLogoutSuccess(String result);

    void onLogoutFail(String result);

    void onRegisterSuccess(String result);

    void onRegisterFail(String result);

    void onCheck(String result);

    void onCheckResponeSuccess(String result);

    void onCheckResponeFail(String result);

    void onReloginSuccess(String result);

    void onReloginFail(String result);

    void onChangePasswordSuccess(String result);

    void onChangePasswordFail(String result);

    void onRetrievePasswordSuccess(String result);

    void onRetrievePasswordFail(String result);

    void onBindEMailSuccess(String result);

    void onBindEMailFail(String result);

    void onAnalysisXmlSuccess(String result);

    void onAnalysisXmlFail(String result);

    void onCompleteTransaction(String result);

    void onProductPurchaseFail(String result);

    void onProductPurchaseCancel(String result);

    void onOthers(String result);

    void setDelegate(long dele);

    long getDelegate();
}
