/*
 * Holds the action strings the SDK uses to name its screens and the handset SOS broadcast, all as
 * public static fields that other code reads directly.
 */
package com.dradebex.hailiaosdk.constant;

public final class ActionParams {
	/**
	 * The fields are not final, so they are not compile-time constants: they cannot serve as
	 * switch case labels, and any code with access to the class can reassign them for every
	 * reader.
	 */
	public static String CONTACTFRAGMENT = "com.dradebex.hailiaosdk.fragment.CONTACT";// 通讯录
	public static String CONTACTDETAILFRAGMENT = "com.dradebex.hailiaosdk.fragment.CONTACTDETAIL";// 用户详细信息
	public static String EDITCONTACTFRAGMENT = "com.dradebex.hailiaosdk.fragment.EDITCONTACT";// 编辑通讯录
	public static String EDITSOSFRAGMENT = "com.dradebex.hailiaosdk.fragment.EDITSOS";// 编辑SOS通讯录
	public static String IMPORTCONTACTFRAGMENT = "com.dradebex.hailiaosdk.fragment.IMPORTCONTACT";// 从通讯录导入联系人

	public static String CHATFRAGMENT = "com.dradebex.hailiaosdk.fragment.CHAT"; // 聊天对话
	public static String CONNECTFRAGMENT = "com.dradebex.hailiaosdk.fragment.CONNECT"; // 连接界面
	public static String LOGINFRAGMENT = "com.dradebex.hailiaosdk.fragment.LOGIN"; // 登录界面
	public static String SETTINGFRAGMENT = "com.dradebex.hailiaosdk.fragment.SETTING"; // 设置界面
	public static String NEWMESSAGEFRAGENT = "com.dradebex.hailiaosdk.fragment.NEWMESSAGE"; // Message界面

	public static String HANDSETSOS = "com.dradebex.hailiaosdk.receiver.SOS"; // 手持机SOS, received by HansetReceiver

	
}
