/*
 * Summarises satellite visibility as counts: the total number of satellites, and how many fall
 * into the weak, normal, strong and best signal-strength groups. Each count is a primitive int
 * that defaults to 0 and is stored as its setter receives it.
 */
package com.dradebex.hailiaosdk.dto;

import java.io.Serializable;

/**
 * 
 * GPS卫星信息
 *
 */
public class GpsSatelliteDto implements Serializable {

    /**
     * The class computes nothing, so nothing checks that the group counts add up to this total.
     * Whoever fills the object decides how satellites are grouped.
     */
    private int allSatelliteNumber;// 所有卫星个数
    private int weakSnrSatelliteNumber;// 信号强度弱的卫星个数
    private int normalSnrSatelliteNumber;// 信号强度一般卫星个数
    private int strongSnrSatelliteNumber;// 信号强度好卫星个数
    private int bestSnrallSatelliteNumber;// 信号强度最好的卫星数

    public int getAllSatelliteNumber() {
        return allSatelliteNumber;
    }

    public void setAllSatelliteNumber(int allSatelliteNumber) {
        this.allSatelliteNumber = allSatelliteNumber;
    }

    public int getWeakSnrSatelliteNumber() {
        return weakSnrSatelliteNumber;
    }

    public void setWeakSnrSatelliteNumber(int weakSnrSatelliteNumber) {
        this.weakSnrSatelliteNumber = weakSnrSatelliteNumber;
    }

    public int getNormalSnrSatelliteNumber() {
        return normalSnrSatelliteNumber;
    }

    public void setNormalSnrSatelliteNumber(int normalSnrSatelliteNumber) {
        this.normalSnrSatelliteNumber = normalSnrSatelliteNumber;
    }

    public int getStrongSnrSatelliteNumber() {
        return strongSnrSatelliteNumber;
    }

    public void setStrongSnrSatelliteNumber(int strongSnrSatelliteNumber) {
        this.strongSnrSatelliteNumber = strongSnrSatelliteNumber;
    }

    public int getBestSnrallSatelliteNumber() {
        return bestSnrallSatelliteNumber;
    }

    public void setBestSnrallSatelliteNumber(int bestSnrallSatelliteNumber) {
        this.bestSnrallSatelliteNumber = bestSnrallSatelliteNumber;
    }

}
