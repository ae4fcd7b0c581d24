/*
 * Declares the full set of callbacks an app implements to receive SDK events: user messages and
 * delivery receipts, login and register receipts, name and SOS change results, connection state,
 * app update, suggestion upload, location frequency and version. It extends BeidouListner, so an
 * implementer also receives every device callback declared there. Several of those inherited
 * methods are declared again with @Override; their signatures stay the same.
 */
package com.dradebex.hailiaosdk;

import com.dradebex.hailiaosdk.dto.CardFkxxDto;
import com.dradebex.hailiaosdk.dto.CardInfoDto;
import com.dradebex.hailiaosdk.dto.CardZdxxDto;
import com.dradebex.hailiaosdk.dto.LoginReceiptDto;
import com.dradebex.hailiaosdk.entity.UserMessage;

/**
 * An implementing class must define every method here and in BeidouListner, because neither
 * interface declares default bodies.
 */
public interface AgentListener extends BeidouListner {

    void onReceiveUserMessage(UserMessage message);

    /**
     * 只接受新收到的最后一条未读消息
     * @param userMessage
     */
    void onReceiveUnreadUserMessage(UserMessage userMessage);

    /**
     * 发送消息送达回执
     * @param userMessage
     */
    void onReceiveUserMessageReceipt(UserMessage userMessage);


    /**
     * Login and register receipts share the LoginReceiptDto type, so a handler tells them apart by
     * which callback fires.
     */
    void onReceiveLoginreceipt(LoginReceiptDto loginReceiptDto);
    /**
     * 注册回执信息
     */
    void onReceiveRegisterreceipt(LoginReceiptDto loginReceiptDto);



     /**
      * A name change reports its outcome as a String, while an SOS change reports only a boolean.
      */
     void onReceiveChangeNameResult(String result);

    void onReceiveChangeSOSResult(boolean result);

    void onBeidouDisconnectSuccess();

    void onBeidouConnectSuccess();

    void onAppUpdate();

    /**
     * 返回state各种响应，并解析卡状态等值。
     * @param cardZdxxDto
     */
    @Override
    void onReceiveBeidouZdxx(CardZdxxDto cardZdxxDto);


    /**
     * 返回state各种响应，并解析卡状态等值。
     * @param cardFkxxDto
     */
    @Override
    void onReceiveBeidouFkxx(CardFkxxDto cardFkxxDto);

    /**
     * 返回卡信息。号码、SN等。
     * @param cardInfoDto
     */
    @Override
    void onReceiveBeidouCardInfo(CardInfoDto cardInfoDto);

    /**
     * 返回卡内userid。
     * @param userid 内含%分隔符。
     */
    @Override
    void onReceiveBeidouUserId(String userid);


    /**
     * 上传建议结果数据。
     * @param message
     */
    void onReceivePostSuggestionResutl(boolean result,String message);


    /**
     * 更改定位频率时的结果。
     * @param result
     */
    void onReceiveChangeLocationFreqResult(int result);

    /**
     * Re-declared with the parameter named location; it is the same single-string callback that
     * BeidouListner documents as carrying RMC or GGA data.
     */
    @Override
    void onReceiveBeidouSjxx(String location);

    void onReceiveBeidouVersion(String version);

}
