/*
 * Holds one position report for a card. It keeps coordinates, altitude, speed and heading as
 * nullable Double values, along with direction strings, a hex time string, two accuracies, and a
 * second set of coordinates kept as strings. Every field has a plain getter and setter, with no
 * conversion between the Double and String forms, so callers fill whichever set their source
 * provides. createdTime is stamped when the object is constructed.
 */
package com.dradebex.hailiaosdk.dto;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 
 * 功能描述：卡位置信息表
 * 
 */
public class CardLocationDto implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private long id;
	/**
	 * The longitude and latitude directions are kept apart from the numeric values; no sign is
	 * derived from them here.
	 */
	private String directionLo;//经度方向
	private String directionLa;//纬度方向
	private String fromCardNumber;
	/**
	 * These are boxed Doubles, so an unset coordinate reads as null, and unboxing it into a double
	 * throws NullPointerException.
	 */
	private Double longitude;//经度
	private Double latitude;//纬度
	private Double altitude;//高度
	private Double speed;//速度
	private Double direction;//方向
	/**
	 * The time is kept as the raw hex string and is not parsed in this class.
	 */
	private String timeHex;//时间
	/**
	 * These are primitive ints, so unset accuracies read as 0, unlike the Double fields, which
	 * read as null.
	 */
	private int horizonAccracy ;//水平精度
	private int verticalAccracy ;//垂直精度
	/**
	 * These string forms are independent of longitude, latitude and altitude; setting one never
	 * updates the other.
	 */
	private String longitude_21;//经度 字符串
	private String latitude_21;//纬度 字符串
	private String altitude_21;//高度 字符串
	
	
	public String getDirectionLo() {
		return directionLo;
	}

	public void setDirectionLo(String directionLo) {
		this.directionLo = directionLo;
	}

	public String getDirectionLa() {
		return directionLa;
	}

	public void setDirectionLa(String directionLa) {
		this.directionLa = directionLa;
	}

	public String getLatitude_21() {
		return latitude_21;
	}

	public void setLatitude_21(String latitude_21) {
		this.latitude_21 = latitude_21;
	}

	public String getAltitude_21() {
		return altitude_21;
	}

	public void setAltitude_21(String altitude_21) {
		this.altitude_21 = altitude_21;
	}

	public String getLongitude_21() {
		return longitude_21;
	}

	public void setLongitude_21(String longitude_21) {
		this.longitude_21 = longitude_21;
	}

	/**
	 * Initialised with Calendar.getInstance() at construction, which gives the current time in the
	 * default time zone and locale. setCreatedTime replaces it.
	 */
	private Calendar createdTime = Calendar.getInstance();

	public long getId() {
		return id;
	}

	public String getFromCardNumber() {
		return fromCardNumber;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getAltitude() {
		return altitude;
	}

	public Double getSpeed() {
		return speed;
	}

	public Double getDirection() {
		return direction;
	}

	/**
	 * Returns the Calendar object itself, so a caller that modifies it changes this object's
	 * timestamp.
	 */
	public Calendar getCreatedTime() {
		return createdTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setFromCardNumber(String fromCardNumber) {
		this.fromCardNumber = fromCardNumber;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

	public void setSpeed(Double speed) {
		this.speed = speed;
	}

	public void setDirection(Double direction) {
		this.direction = direction;
	}

	public void setCreatedTime(Calendar createdTime) {
		this.createdTime = createdTime;
	}

	public String getTimeHex() {
		return timeHex;
	}

	public void setTimeHex(String timeHex) {
		this.timeHex = timeHex;
	}

	public int getHorizonAccracy() {
		return horizonAccracy;
	}

	public void setHorizonAccracy(int horizonAccracy) {
		this.horizonAccracy = horizonAccracy;
	}

	public int getVerticalAccracy() {
		return verticalAccracy;
	}

	public void setVerticalAccracy(int verticalAccracy) {
		this.verticalAccracy = verticalAccracy;
	}

}
