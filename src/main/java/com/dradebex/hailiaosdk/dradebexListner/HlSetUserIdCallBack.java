/*
 * Returns the userId string on success, or an error message.
 */
package com.dradebex.hailiaosdk.dradebexListner;

public interface HlSetUserIdCallBack {
    void onSuccess(String userId);
    void onFailed(String errorMessage);
}
