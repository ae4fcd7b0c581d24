/*
 * Carries the receipt for a group send: a boolean result, the UserMessage concerned, the team id
 * and the card balance.
 */
package com.dradebex.hailiaosdk.dto;

import com.dradebex.hailiaosdk.entity.UserMessage;

import java.io.Serializable;

/**
 * 群发回执
 */
public class MassReceiptDto implements Serializable {
    /**
     * Defaults to false until setResult is called.
     */
    private boolean result;//结果
    private UserMessage userMessage;//用户消息
    private String teamId;//团队ID
    /**
     * The balance is a String here, unlike the float balance in ChatReceiptDto and
     * LoginReceiptDto, so callers must convert it themselves. It is null until set.
     */
    private String balance;//卡余额

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public UserMessage getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(UserMessage userMessage) {
        this.userMessage = userMessage;
    }
}
