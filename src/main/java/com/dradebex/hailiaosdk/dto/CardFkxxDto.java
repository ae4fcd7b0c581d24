/*
 * Holds one piece of card-issuing information received by the handheld, as a serializable bean
 * with paired getters and setters. The info type is carried by fkxxType, or by fkxxType21 for the
 * 2.1 card. The class does not link the two, so either, both or neither may be set.
 */
package com.dradebex.hailiaosdk.dto;

import com.dradebex.hailiaosdk.constant.FkxxType;
import com.dradebex.hailiaosdk.constant.FkxxType21;

import java.io.Serializable;

/**
 * 发卡信息
 * 
 */
public class CardFkxxDto implements Serializable {

	private FkxxType fkxxType;// 手持机收到的发卡信息类型
	/**
	 * This is a separate field from fkxxType, and setting one leaves the other unchanged.
	 */
	private FkxxType21 fkxxType21;// 2.1卡 发卡信息类型
	private String descrition;// 描述
	/**
	 * This is a String, not a boolean, so readers must compare it against the text the producer
	 * writes. Like freqTime, it is null until set.
	 */
	private String isFreqSet;// 是否是频度设置
	private String freqTime;// 频度时间
	private String content;// 发卡内容

	public FkxxType getFkxxType() {
		return fkxxType;
	}

	public void setFkxxType(FkxxType fkxx) {
		this.fkxxType = fkxx;
	}

	public FkxxType21 getFkxxType21() {
		return fkxxType21;
	}

	public void setFkxxType21(FkxxType21 fkxx) {
		this.fkxxType21 = fkxx;
	}

	public String getDescrition() {
		return descrition;
	}

	public void setDescrition(String descrition) {
		this.descrition = descrition;
	}

	public String getIsFreqSet() {
		return isFreqSet;
	}

	public void setIsFreqSet(String isFreqSet) {
		this.isFreqSet = isFreqSet;
	}

	public String getFreqTime() {
		return freqTime;
	}

	public void setFreqTime(String freqTime) {
		this.freqTime = freqTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
