/*
 * Stand-in for ShareSDK's WeChat media message (WeChat itself can't be had): only the media
 * object that the entry activities read.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}
