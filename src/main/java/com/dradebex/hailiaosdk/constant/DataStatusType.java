/*
 * Enumerates the delivery states of a message, from queued and sent through success to several
 * failure causes, each carrying a Chinese label for display. getFromString turns a stored constant
 * name back into the state.
 */
package com.dradebex.hailiaosdk.constant;

public enum DataStatusType {
	QUEUE("等待发送 "), SENT("已发送 "), SUCCESS("成功 "), FAIL_TIMEOUT("超时失败"), FAIL_NOBALANCE(
			"余额不足"), FAIL_NOWECHAT("未绑定微信"), FAIL_NOHLUSER("未注册为海聊用户"), FAIL_UNKNOW(
					"未知错误"),FAIL_SYSTEMERROR("系统维护"),
					FAIL_ENTERPRISESYSTEMEXPIRE("发送失败， 企业版系统已过期"), FAIL_ENTERPRISEDEVICEEXPIRE("发送失败，该企业版设备已过期"), FAIL_ENTERPRISEDEVICEERROR("发送失败，当前企业版系统无权限访问该设备"),;

	/**
	 * Returned verbatim by str(); the labels of the first three constants include a trailing
	 * space.
	 */
	private String _str;

	private DataStatusType(String pValue) {
		_str = pValue;
	}

	public String str() {
		return _str;
	}

	/**
	 * Matches the exact constant name, not the label: "FAIL_TIMEOUT" returns FAIL_TIMEOUT. Any
	 * other string returns null, and s must be non-null because equals is called on it.
	 */
	public static DataStatusType getFromString(String s) {
		if (s.equals(DataStatusType.SENT.toString())) {
			return SENT;
		} else if (s.equals(DataStatusType.SUCCESS.toString())) {
			return SUCCESS;
		} else if (s.equals(DataStatusType.FAIL_TIMEOUT.toString())) {
			return FAIL_TIMEOUT;
		} else if (s.equals(DataStatusType.QUEUE.toString())) {
			return QUEUE;
		} else if (s.equals(DataStatusType.FAIL_NOBALANCE.toString())) {
			return FAIL_NOBALANCE;
		} else if (s.equals(DataStatusType.FAIL_NOWECHAT.toString())) {
			return FAIL_NOWECHAT;
		} else if (s.equals(DataStatusType.FAIL_NOHLUSER.toString())) {
			return FAIL_NOHLUSER;
		} else if (s.equals(DataStatusType.FAIL_UNKNOW.toString())) {
			return FAIL_UNKNOW;
		} else if (s.equals(DataStatusType.FAIL_SYSTEMERROR.toString())){
			return FAIL_SYSTEMERROR;
		} else if (s.equals(DataStatusType.FAIL_ENTERPRISESYSTEMEXPIRE.toString())){
			return FAIL_ENTERPRISESYSTEMEXPIRE;
		} else if (s.equals(DataStatusType.FAIL_ENTERPRISEDEVICEEXPIRE.toString())){
			return FAIL_ENTERPRISEDEVICEEXPIRE;
		} else if (s.equals(DataStatusType.FAIL_ENTERPRISEDEVICEERROR.toString())){
			return FAIL_ENTERPRISEDEVICEERROR;
		}else{
			return null;
		}
	}
}
