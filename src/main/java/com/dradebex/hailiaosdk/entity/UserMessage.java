/*
 * Holds one stored message for the afinal SQLite mapping: its message id, type, text, peer number,
 * direction, send status and times, plus an optional position. The admin field scopes the row to a
 * logged-in phone. The position fields carry meaning only when sendLocation is "true"; otherwise
 * they keep their zero defaults.
 */
package com.dradebex.hailiaosdk.entity;

import java.io.Serializable;

import com.dradebex.hailiaosdk.constant.DataStatusType;
import com.dradebex.hailiaosdk.constant.IOType;
import com.dradebex.hailiaosdk.constant.MsgType;
import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 北斗消息, one row per sent or received message, mapped through afinal and keyed by id.
 */
public class UserMessage implements Serializable {

    /**
     * Primary key for the afinal mapping, separate from msgId, which is the 报文 id.
     */
    @Id
    private long id;

    /**
     * 报文id, 0..65535
     */
    private int msgId;

    /**
     * 消息类型
     */
    private MsgType msgType;

    /**
     * 消息内容
     */
    private String content;

    /**
     * 对方号码
     */
    private String chatTo;

    /**
     * 表名标识: the logged-in phone
     */
    private String admin;

    /**
     * 发出 / 收到
     */
    private IOType ioType;

    /**
     * 发送状态
     */
    private DataStatusType dataStatusType;

    /**
     * 北斗发送时间
     */
    private String sendTime;

    /**
     * 创建时间 yyyy-MM-dd HH:mm:ss
     */
    private String createdTime;

    /**
     * "true" when the message carries a position
     */
    private String sendLocation;

    /**
     * In degrees. When a position is sent, CommonMethod.castLocationToByte rounds longitude times
     * 10^7 into a signed 4-byte integer, so 116.5 becomes 1165000000.
     */
    private double longitude;

    /**
     * Packed the same way as longitude, so -30.25 becomes -302500000 and is written as its 32-bit
     * two's complement.
     */
    private double latitude;

    /**
     * Rounded to a whole number when packed. A negative value is written as "F" plus three hex
     * digits of its magnitude, so -10 becomes F00A, and magnitudes above 0xFFF stay at FFF.
     */
    private double altitude;

    /**
     * Rounded and kept to the low 16 bits when packed, so 12.6 becomes 000D.
     */
    private float speed;

    /**
     * Packed like speed, so 359.4 rounds to 359 and is written as 0167.
     */
    private float direction;

    /**
     * 国家区号
     */
    private String countryCode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMsgId() {
        return msgId;
    }

    /**
     * The value is stored as given; this setter does not check the 0..65535 range.
     */
    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChatTo() {
        return chatTo;
    }

    public void setChatTo(String chatTo) {
        this.chatTo = chatTo;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public IOType getIoType() {
        return ioType;
    }

    public void setIoType(IOType ioType) {
        this.ioType = ioType;
    }

    public DataStatusType getDataStatusType() {
        return dataStatusType;
    }

    public void setDataStatusType(DataStatusType dataStatusType) {
        this.dataStatusType = dataStatusType;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getSendLocation() {
        return sendLocation;
    }

    public void setSendLocation(String sendLocation) {
        this.sendLocation = sendLocation;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

}
