/*
 * Delivers the Beidou time as a string, or an error message.
 */
package com.dradebex.hailiaosdk.dradebexListner;

public interface HlGetBeidouTimeCallBack {
    void onSuccess(String beidouTime);
    void onFailed(String errorMessage);
}
