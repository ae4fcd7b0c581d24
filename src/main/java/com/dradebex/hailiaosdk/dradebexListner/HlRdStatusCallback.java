/*
 * Reports an online flag as a boolean, or an error message.
 */
package com.dradebex.hailiaosdk.dradebexListner;

public interface HlRdStatusCallback {
    void onSuccess(boolean isOnline);
    void onFailed(String errorMessage);
}
