package com.dradebex.hailiaosdk.constant;

public enum DradebexDataType {
	USERMESSAGE, // 人与人之间的通讯
	USERMESSAGE_RECEIPT, // 通讯回执
	LOGIN_RECEIPT, // 设备登录回执
	CHANGENAME_RECEIPT, // 修改用户名回执
	SUGGESTION_RECEIPT, // 反馈意见回执
	CHANGESOS_RECEIPT, // 修改sos回执
	CHANGELOCATION_RECEIPT, // 修改位置回执
	REGISTER_RECEIT,// 注册回执
	GETUNREADMESSAGE_RECEIPT, // 获取离线消息回执
	USERMESSAGE_UNREAD, // 离线消息
	MASS_RECEIPT, // 获取大量数据回执
	LOGINBYAUTH_RECEIPT,// 用户名密码登陆回执
	TOBULU_LOGIC,// 数据给到我的逻辑频率号回执(包含海聊逻辑频率号和系统自定义频率号)
	UNBIND_RECEIPT;// 解绑回执

	/**
	 * Names are matched literally, for example "REGISTER_RECEIT", so renaming a constant changes
	 * which strings parse. Null or unknown input returns null.
	 */
	public static DradebexDataType get(String value) {
		for (DradebexDataType bt : DradebexDataType.values()) {
			if (bt.toString().equals(value)) {
				return bt;
			}
		}
		return null;
	}
}
