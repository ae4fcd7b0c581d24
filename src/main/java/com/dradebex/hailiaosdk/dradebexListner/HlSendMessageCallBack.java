/*
 * Send callback carrying a SendMsgResult, plus a separate launch outcome tied to a card index.
 */
package com.dradebex.hailiaosdk.dradebexListner;

import com.dradebex.hailiaosdk.constant.RdLaunchResult;
import com.dradebex.hailiaosdk.dto.SendMsgResult;

public interface HlSendMessageCallBack {
    void onSendCallBack(SendMsgResult sendMsgResult);

    void onLaunchResult(RdLaunchResult rdLaunchResult, int cardIndex);
}
