/*
 * Receives the outcome of setting trail parameters as success or failure text.
 */
package com.dradebex.hailiaosdk.dradebexListner;

/**
 * Same shape as HlBaseCallback but a distinct type, so not interchangeable.
 */
public interface HlSetTrailParamsCallback {
    void onSuccess(String message);
    void onFailed(String errorMessage);
}
