/*
 * Delivers a version string, or an error message on failure.
 */
package com.dradebex.hailiaosdk.dradebexListner;

public interface HlGetVersionCallBack {
    void onSuccess(String version);
    void onFailed(String errorMessage);
}
