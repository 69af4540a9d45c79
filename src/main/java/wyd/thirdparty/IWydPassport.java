/*
 * Abstract base that a passport plug-in extends, with the long given to the constructor passed
 * unchanged to WydExtenderBase. Subclasses implement each account and purchase operation, each
 * taking its arguments as one string, plus a getter and setter for the login uin.
 */
package wyd.thirdparty;

import wyd.adapter.WydExtenderBase;

/**
 * Account and purchase calls that Unity makes on a passport plug-in through interfaceAccess.
 */
public abstract class IWydPassport extends WydExtenderBase {
    public IWydPassport(long addr) {
        super(addr);
    }

    public abstract void login(String args);

    public abstract void logout(String args);

    public abstract void enterPlatform(String args);

    public abstract void startPurchase(String args);

    public abstract void appVersionUpdate(String args);

    public abstract String getLoginUin();

    public abstract void setLoginUin(String uin);

    public abstract void initSDK(String args);

    public abstract void others(String args);

    public abstract void isLogin(String args);
}
