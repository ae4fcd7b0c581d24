/*
 * Plain serializable holder for card data, with a getter and setter for each field and no checks
 * on the values.
 */
package com.dradebex.hailiaosdk.dto;

import com.dradebex.hailiaosdk.constant.CardType;

import java.io.Serializable;

/**
 * 北斗卡信息: card number, send interval in seconds and card level.
 */
public class CardInfoDto implements Serializable {
	private String cardNumber;
	/**
	 * Interval in seconds between sends; it stays 0 until set.
	 */
	private int sendFreq;
	/**
	 * Null until set, and null again if it was filled from CardType.getFromVal with an unknown
	 * level.
	 */
	private CardType cardType;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public int getSendFreq() {
		return sendFreq;
	}

	public void setSendFreq(int sendFreq) {
		this.sendFreq = sendFreq;
	}

	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}
}
