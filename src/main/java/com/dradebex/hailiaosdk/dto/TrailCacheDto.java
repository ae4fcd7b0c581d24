/*
 * Plain serializable holder of three int trail values: the total trail count, the actual catalog
 * count and the upload frequency. Each accessor reads or writes one field without checks, and
 * every field is 0 until set.
 */
package com.dradebex.hailiaosdk.dto;

import java.io.Serializable;

public class TrailCacheDto implements Serializable {

    /**
     * 轨迹总条数
     */
    private int trailAccounts;

    /**
     * 轨迹实际条数
     */
    private int trailCatalogAccounts;

    /**
     * 上传轨迹频率
     */
    private int trailFreq;

    public int getTrailAccounts() {
        return trailAccounts;
    }

    public void setTrailAccounts(int trailAccounts) {
        this.trailAccounts = trailAccounts;
    }

    public int getTrailCatalogAccounts() {
        return trailCatalogAccounts;
    }

    public void setTrailCatalogAccounts(int trailCatalogAccounts) {
        this.trailCatalogAccounts = trailCatalogAccounts;
    }

    public int getTrailFreq() {
        return trailFreq;
    }

    public void setTrailFreq(int trailFreq) {
        this.trailFreq = trailFreq;
    }
}
