/*
 * afinal SQLite row that pairs the card's int lost-message marker with the owner's own card
 * number, keyed by the @Id long id. Unlike CacheRecentMsgId, it does not implement Serializable.
 */
package com.dradebex.hailiaosdk.entity;

import net.tsz.afinal.annotation.sqlite.Id;

public class LostMessage {

    @Id
    private long id;

    /**
     * 卡丢失标识号
     */
    private int lostMsgId;

    /**
     * 用户自身卡号
     */
    private String ownerPhone;

    public int getLostMsgId() {
        return lostMsgId;
    }

    public void setLostMsgId(int lostMsgId) {
        this.lostMsgId = lostMsgId;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
