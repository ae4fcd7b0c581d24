/*
 * Delivers a LoginReceiptDto on success, while failure arrives as an RdLaunchResult value rather
 * than as text.
 */
package com.dradebex.hailiaosdk.dradebexListner;

import com.dradebex.hailiaosdk.constant.RdLaunchResult;
import com.dradebex.hailiaosdk.dto.LoginReceiptDto;

public interface HlBindByRdCallBack {
    void onSuccess(LoginReceiptDto loginReceiptDto);
    void onFailed(RdLaunchResult rdLaunchResult);
}
