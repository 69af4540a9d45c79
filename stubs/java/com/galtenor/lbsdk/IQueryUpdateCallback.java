/*
 * Stand-in for the update SDK's query callback (the update service can't be had).
 */
package com.galtenor.lbsdk;

public interface IQueryUpdateCallback {
    void onUpdateResult(int result);
}
