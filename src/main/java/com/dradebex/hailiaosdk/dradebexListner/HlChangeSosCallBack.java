/*
 * Reports the outcome of an SOS change as success or error text.
 */
package com.dradebex.hailiaosdk.dradebexListner;

public interface HlChangeSosCallBack {
    void onChangeSosSuccess(String message);
    void onChangeSosFailed(String errorMessage);
}
