/*
 * Reports whether a submission succeeded, with a message or error text.
 */
package com.dradebex.hailiaosdk.dradebexListner;

public interface HlSendSubmitCallBack {
    void onSubmitSuccess(String message);
    void onSubmitFailed(String errorMessage);
}
