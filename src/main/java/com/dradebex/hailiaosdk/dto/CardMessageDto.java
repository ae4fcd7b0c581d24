/*
 * Represents one message between two cards: sender and receiver card numbers, text content, a
 * numeric message id and a creation timestamp. It is a serializable bean with plain accessors. id
 * is a primitive long that defaults to 0, while msgId is a boxed Integer that stays null until
 * set.
 */
package com.dradebex.hailiaosdk.dto;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 
 * 功能描述：卡消息
 * 
 */
public class CardMessageDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	private Integer msgId;//卡消息编号
	private String fromCardNumber;
	private String toCardNumber;
	private String content;
	/**
	 * Set to the current time when the object is built. getCreatedTime returns this same mutable
	 * Calendar.
	 */
	private Calendar createdTime = Calendar.getInstance();

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public Calendar getCreatedTime() {
		return createdTime;
	}

	public String getFromCardNumber() {
		return fromCardNumber;
	}

	public String getToCardNumber() {
		return toCardNumber;
	}

	public Integer getMsgId() {
		return msgId;
	}

	public void setMsgId(Integer msgId) {
		this.msgId = msgId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setFromCardNumber(String fromCardNumber) {
		this.fromCardNumber = fromCardNumber;
	}

	public void setToCardNumber(String toCardNumber) {
		this.toCardNumber = toCardNumber;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatedTime(Calendar createdTime) {
		this.createdTime = createdTime;
	}

}
