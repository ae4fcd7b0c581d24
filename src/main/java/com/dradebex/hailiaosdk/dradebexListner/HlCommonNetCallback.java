/*
 * Returns a success message, or an error code paired with its message.
 */
package com.dradebex.hailiaosdk.dradebexListner;

public interface HlCommonNetCallback {
    void onSuccess(String message);
    void onFailed(String errorCode, String errorMessage);
}
