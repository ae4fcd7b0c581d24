/*
 * Three outcomes: a waiting notice, an error message, or a SendMsgResult from a send.
 */
package com.dradebex.hailiaosdk.dradebexListner;

import com.dradebex.hailiaosdk.dto.SendMsgResult;

public interface HlTobuluLogicCallBack {
    /**
     * 当前处于等待回执状态  无法继续发送申请短报文
     */
    void onWaitingForReceipt(String message);
    void onFailed(String errorMessage);
    void onSendCallBack(SendMsgResult sendMsgResult);

}
