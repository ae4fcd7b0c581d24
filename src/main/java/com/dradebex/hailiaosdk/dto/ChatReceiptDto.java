/*
 * Carries the result of sending a chat message: the UserMessage concerned, the server card number
 * and a balance value, as a serializable bean.
 */
package com.dradebex.hailiaosdk.dto;

import com.dradebex.hailiaosdk.entity.UserMessage;

import java.io.Serializable;

/**
 * 聊天回执
 */
public class ChatReceiptDto implements Serializable {
    private UserMessage userMessage;//用户消息
    /**
     * serverCardNumber starts as an empty string and balance as 0, so an unfilled receipt never
     * returns null for them. userMessage does start as null.
     */
    private String serverCardNumber = "";//服务器卡号
    private float balance = 0;//余额

    public UserMessage getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(UserMessage userMessage) {
        this.userMessage = userMessage;
    }

    public String getServerCardNumber() {
        return serverCardNumber;
    }

    public void setServerCardNumber(String serverCardNumber) {
        this.serverCardNumber = serverCardNumber;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }
}
