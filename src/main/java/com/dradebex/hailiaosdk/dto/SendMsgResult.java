/*
 * Immutable pair of a success flag and a message, fixed by the constructor since there are no
 * setters.
 */
package com.dradebex.hailiaosdk.dto;

import java.io.Serializable;

/**
 * 发送结果: whether the message went out to the device, with a message to show.
 */
public class SendMsgResult implements Serializable {
	private boolean success;
	/**
	 * Text for the user in both outcomes; nothing here stops it from being null.
	 */
	private String message;

	public SendMsgResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
