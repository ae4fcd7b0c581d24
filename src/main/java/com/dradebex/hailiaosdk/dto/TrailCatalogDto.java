/*
 * Serializable record of one paged trail catalog entry for the owner's card, holding the card id,
 * card number, page start and end times and the last updated trail count. All five values are
 * Strings kept exactly as given, so callers must parse the counts and times themselves.
 */
package com.dradebex.hailiaosdk.dto;

import java.io.Serializable;

public class TrailCatalogDto implements Serializable {

    /**
     * 自身卡id
     */
    private String trailId;

    /**
     * 自身卡
     */
    private String ownerPhone;

    /**
     * 开始分页记录时间
     */
    private String trailStartTime;

    /**
     * 结束分页记录时间
     */
    private String traiEndTime;

    /**
     * 最后更新轨迹数量
     */
    private String trailAccounts;

    public String getTrailId() {
        return trailId;
    }

    public void setTrailId(String trailId) {
        this.trailId = trailId;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public String getTrailStartTime() {
        return trailStartTime;
    }

    public void setTrailStartTime(String trailStartTime) {
        this.trailStartTime = trailStartTime;
    }

    /**
     * These accessors keep the field's spelling, traiEndTime. Java serialization stores field
     * names, so renaming the field changes the serialized form.
     */
    public String getTraiEndTime() {
        return traiEndTime;
    }

    public void setTraiEndTime(String traiEndTime) {
        this.traiEndTime = traiEndTime;
    }

    public String getTrailAccounts() {
        return trailAccounts;
    }

    public void setTrailAccounts(String trailAccounts) {
        this.trailAccounts = trailAccounts;
    }
}
