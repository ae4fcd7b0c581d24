/*
 * Delivers a LoginReceiptDto on success, or an error code with its message.
 */
package com.dradebex.hailiaosdk.dradebexListner;

import com.dradebex.hailiaosdk.dto.LoginReceiptDto;

public interface HlBindByNetCallBack {
    void onSuccess(LoginReceiptDto loginReceiptDto);
    void onFailed(String errorCode, String message);
}
