/*
 * Stand-in for AppsFlyer's properties (the ad service can't be had): how user e-mails are
 * encrypted before they are sent.
 */
package com.appsflyer;

public class AppsFlyerProperties {
    public enum EmailsCryptType {
        NONE
    }
}
