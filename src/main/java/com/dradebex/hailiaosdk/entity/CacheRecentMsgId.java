/*
 * Row type for the afinal SQLite layer that records a recently handled message. It keeps the
 * message's hex id and hex send time as Strings, the recipient, and an admin string that tags the
 * table the row belongs to.
 */
package com.dradebex.hailiaosdk.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

public class CacheRecentMsgId implements Serializable {

    @Id
    private long id;

    /**
     * 消息唯一属性
     */
    private String msgIdHex;

    /**
     * 表名标识
     */
    private String admin;

    /**
     * 消息发送时间
     */
    private String sendTimeHex;

    /**
     * 消息发送给
     */
    private String chatTo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgIdHex() {
        return msgIdHex;
    }

    public void setMsgIdHex(String msgIdHex) {
        this.msgIdHex = msgIdHex;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getSendTimeHex() {
        return sendTimeHex;
    }

    public void setSendTimeHex(String sendTimeHex) {
        this.sendTimeHex = sendTimeHex;
    }

    public String getChatTo() {
        return chatTo;
    }

    public void setChatTo(String chatTo) {
        this.chatTo = chatTo;
    }
}
