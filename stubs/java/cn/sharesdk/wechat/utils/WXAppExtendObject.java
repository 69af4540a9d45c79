/*
 * Stand-in for ShareSDK's WeChat app-extend media object: the extra info an app attached.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
