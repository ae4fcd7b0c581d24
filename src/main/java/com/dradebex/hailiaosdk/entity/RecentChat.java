/*
 * Holds one recent-conversation row for the afinal SQLite mapping: the peer's number and name, the
 * last message with its type and time, the unread count and the draft, scoped by admin to a
 * logged-in phone. It has no logic of its own, and each field has a plain getter and setter.
 */
package com.dradebex.hailiaosdk.entity;

import java.io.Serializable;

import com.dradebex.hailiaosdk.constant.MsgType;
import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 最近会话, one row per chat partner of the logged-in phone.
 */
public class RecentChat implements Serializable {

    /**
     * Primary key for the afinal mapping; it is 0 on a fresh instance.
     */
    @Id
    private long id;

    /**
     * 对方号码
     */
    private String chatTo;

    /**
     * 对方名称
     */
    private String name;

    /**
     * 表名标识
     */
    private String admin;

    /**
     * 最后一条消息
     */
    private String lastContent;

    /**
     * 最后更新时间
     */
    private String lastUpdateTime;

    /**
     * 消息类型
     */
    private MsgType msgType;

    /**
     * 未读条数
     */
    private int unReadCount;

    /**
     * 草稿
     */
    private String script;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getChatTo() {
        return chatTo;
    }

    public void setChatTo(String chatTo) {
        this.chatTo = chatTo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    /**
     * The time is a plain string, and nothing here parses or checks its format.
     */
    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    /**
     * It is 0 on a fresh instance, and this class changes it only through setUnReadCount.
     */
    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

}
