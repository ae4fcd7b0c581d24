/*
 * Each constant names a command type and carries a fixed Chinese description of its action, which
 * str() returns.
 */
package com.dradebex.hailiaosdk.constant;

/**
 * 北斗A-I与北斗终端之间的数据传输类型。
 */
public enum YDIType {
    LPM("设置省电模式"),
    BPA("开启报平安"),
    BPS("设置报平安内容"),
    RDS("设置rd灯信号强弱门槛"),
    GJB("中断轨迹读取"),
    GJD("清空轨迹"),
    FSS("设置短报文发送门槛"),
    MZS("设置联系人"),
    ;

    private String _str;

    YDIType(String str) {
        _str = str;
    }

    public String str() {return _str;}
}
