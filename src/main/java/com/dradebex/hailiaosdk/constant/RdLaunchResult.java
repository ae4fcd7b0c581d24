/*
 * Lists the results of handing a short message to the terminal for transmission, each carrying a
 * fixed Chinese description that str() returns. No lookup from a name or a description is offered.
 */
package com.dradebex.hailiaosdk.constant;

public enum RdLaunchResult {
    /**
     * 成功，终端成功将短报文发射出去
     */
    SUCCESS("成功，终端成功将短报文发射出去"),
    /**
     * 频度未到
     */
    FREQ("频度未到"),
    /**
     * 发送字数超限制
     */
    OUTOFLENGTH("字数超限制"),
    /**
     * 未知异常
     */
    FAILUNKNOWN("未知异常"),
    /**
     * 蓝牙未连接
     */
    BLEDISCONNECTED("蓝牙未连接"),
    /**
     * 超时，请重试
     */
    OVERTIME("超时请重试"),
    /**
     * 发送抑制
     */
    RESTRAIN("发送抑制"),
    /**
     * 北斗卡未激活
     */
    NOTACTIVE("北斗卡未激活"),
    ;

    private String _str;

    RdLaunchResult(String str) {
        _str = str;
    }

    public String str() {return _str;}

}
