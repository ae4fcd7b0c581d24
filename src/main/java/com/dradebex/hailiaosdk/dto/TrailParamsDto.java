/*
 * Serializable snapshot of card settings for location upload, trail recording, SOS contract/expand
 * and safe-position mode. It holds the server card number, four int frequencies or counts and six
 * boolean state flags. Each accessor reads or writes its field directly with no range checks, so
 * zero or negative frequencies pass through unchanged. A new instance has every int at 0, every
 * flag false and the card number null until the setters run.
 */
package com.dradebex.hailiaosdk.dto;

import java.io.Serializable;

public class TrailParamsDto implements Serializable {

    /**
     * 服务器上的卡号
     */
    private String serverCardNumber;

    /**
     * 卡上位置更新频率
     */
    private int locationUploadFreq;

    /**
     * 卡上位置更新次数
     */
    private int locationUploadPoins;

    /**
     * 卡上是否正在更新位置
     */
    private boolean isLocationUploading;

    /**
     * 卡上是否能上传低功耗
     */
    private boolean isUploadLowpower;

    /**
     * 轨迹记录频率
     */
    private int trailFreq;

    /**
     * 是否正在记录轨迹
     */
    private boolean isTrailRecording;

    /**
     * 是否在休眠时能否记录轨迹
     */
    private boolean isTrailLowpower;

    /**
     * 键入SOS后 收缩/展开时间频率
     */
    private int sosFreq;

    /**
     * 收缩/展开是否生效
     */
    private boolean isSosing;

    /**
     * 安全位置模式是否生效
     */
    private boolean isSafeIng;

    /**
     * 发收缩信号圈等待频率
     */
    private int waitFreqTime;

    /**
     * Null until set; any string is accepted, with no check on the card number's format.
     */
    public String getServerCardNumber() {
        return serverCardNumber;
    }

    public void setServerCardNumber(String serverCardNumber) {
        this.serverCardNumber = serverCardNumber;
    }

    public int getLocationUploadFreq() {
        return locationUploadFreq;
    }

    public void setLocationUploadFreq(int locationUploadFreq) {
        this.locationUploadFreq = locationUploadFreq;
    }

    /**
     * Count of location uploads, stored as given; nothing ties it to locationUploadFreq.
     */
    public int getLocationUploadPoins() {
        return locationUploadPoins;
    }

    public void setLocationUploadPoins(int locationUploadPoins) {
        this.locationUploadPoins = locationUploadPoins;
    }

    /**
     * The boolean accessors drop the field's is prefix, so bean-style tools see properties such as
     * locationUploading and uploadLowpower rather than the field names.
     */
    public boolean isLocationUploading() {
        return isLocationUploading;
    }

    public void setLocationUploading(boolean locationUploading) {
        isLocationUploading = locationUploading;
    }

    public boolean isUploadLowpower() {
        return isUploadLowpower;
    }

    public void setUploadLowpower(boolean uploadLowpower) {
        isUploadLowpower = uploadLowpower;
    }

    public int getTrailFreq() {
        return trailFreq;
    }

    public void setTrailFreq(int trailFreq) {
        this.trailFreq = trailFreq;
    }

    public boolean isTrailRecording() {
        return isTrailRecording;
    }

    public void setTrailRecording(boolean trailRecording) {
        isTrailRecording = trailRecording;
    }

    public boolean isTrailLowpower() {
        return isTrailLowpower;
    }

    public void setTrailLowpower(boolean trailLowpower) {
        isTrailLowpower = trailLowpower;
    }

    public int getSosFreq() {
        return sosFreq;
    }

    public void setSosFreq(int sosFreq) {
        this.sosFreq = sosFreq;
    }

    public boolean isSosing() {
        return isSosing;
    }

    public void setSosing(boolean sosing) {
        isSosing = sosing;
    }

    public boolean isSafeIng() {
        return isSafeIng;
    }

    public void setSafeIng(boolean safeIng) {
        isSafeIng = safeIng;
    }

    /**
     * Like the other int settings, any value, including 0 or a negative one, is stored unchanged.
     */
    public int getWaitFreqTime() {
        return waitFreqTime;
    }

    public void setWaitFreqTime(int waitFreqTime) {
        this.waitFreqTime = waitFreqTime;
    }
}
