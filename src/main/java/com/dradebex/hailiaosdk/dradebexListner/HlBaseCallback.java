/*
 * Reports an operation's outcome as a success message or an error message.
 */
package com.dradebex.hailiaosdk.dradebexListner;

public interface HlBaseCallback {
    void onSuccess(String message);
    void onFailed(String errorMessage);
}
