/*
 * Classifies messages by channel or custom kind: five delivery channels, five custom message types
 * and five custom logic types, each with a Chinese label. getFromString maps a constant name back
 * to the constant.
 */
package com.dradebex.hailiaosdk.constant;

public enum MsgType {
	MSG_TOMOB("微信信息"),
	MSG_TOSYSTEM("北斗海聊团队"),
	MSG_TOBD("北斗信息"),
	MSG_TOSMS("手机短信信息"),
	MSG_UNREADMSG("离线消息"),
	DATA_MSG_1("自定义消息类型1"),
	DATA_MSG_2("自定义消息类型2"),
	DATA_MSG_3("自定义消息类型3"),
	DATA_MSG_4("自定义消息类型4"),
	DATA_MSG_5("自定义消息类型5"),
	DATA_LOGIC_1("自定义逻辑类型1"),
	DATA_LOGIC_2("自定义逻辑类型2"),
	DATA_LOGIC_3("自定义逻辑类型3"),
	DATA_LOGIC_4("自定义逻辑类型4"),
	DATA_LOGIC_5("自定义逻辑类型5"),
	;

	private String _str;

	private MsgType(String pValue) {
		_str = pValue;
	}

	/**
	 * The label is for display only; no lookup in this enum reads it.
	 */
	public String str() {
		return _str;
	}

	/**
	 * Compares against constant names in declaration order and returns the first match; for
	 * example, "DATA_LOGIC_3" returns DATA_LOGIC_3. A label or unknown string returns null, and a
	 * null s throws NullPointerException from the first equals call.
	 */
	public static MsgType getFromString(String s) {
		if (s.equals(MsgType.MSG_TOMOB.toString())) {
			return MSG_TOMOB;
		} else if (s.equals(MsgType.MSG_TOSYSTEM.toString())) {
			return MSG_TOSYSTEM;
		} else if (s.equals(MsgType.MSG_TOBD.toString())) {
			return MSG_TOBD;
		} else if (s.equals(MsgType.MSG_TOSMS.toString())) {
			return MSG_TOSMS;
		} else if (s.equals(MsgType.MSG_UNREADMSG.toString())) {
			return MSG_UNREADMSG;
		} else if (s.equals(MsgType.DATA_MSG_1.toString())) {
			return DATA_MSG_1;
		} else if (s.equals(MsgType.DATA_MSG_2.toString())) {
			return DATA_MSG_2;
		} else if (s.equals(MsgType.DATA_MSG_3.toString())) {
			return DATA_MSG_3;
		} else if (s.equals(MsgType.DATA_MSG_4.toString())) {
			return DATA_MSG_4;
		} else if (s.equals(MsgType.DATA_MSG_5.toString())) {
			return DATA_MSG_5;
		} else if (s.equals(MsgType.DATA_LOGIC_1.toString())) {
			return DATA_LOGIC_1;
		} else if (s.equals(MsgType.DATA_LOGIC_2.toString())) {
			return DATA_LOGIC_2;
		} else if (s.equals(MsgType.DATA_LOGIC_3.toString())) {
			return DATA_LOGIC_3;
		} else if (s.equals(MsgType.DATA_LOGIC_4.toString())) {
			return DATA_LOGIC_4;
		} else if (s.equals(MsgType.DATA_LOGIC_5.toString())) {
			return DATA_LOGIC_5;
		}else {
			return null;
		}
	}
}
