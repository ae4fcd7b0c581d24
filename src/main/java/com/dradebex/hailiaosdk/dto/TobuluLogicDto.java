/*
 * Pairs a MsgType with its content as a hexadecimal string, in a serializable holder with plain
 * accessors.
 */
package com.dradebex.hailiaosdk.dto;

import com.dradebex.hailiaosdk.constant.MsgType;

import java.io.Serializable;

/**
 * 拓步路逻辑处理Dto
 */
public class TobuluLogicDto implements Serializable {
    private MsgType msgType;//类型
    /**
     * The content stays in hex text form; no decoding happens in this class.
     */
    private String contentHexStr;//内容十六进制字符串

   
    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public String getContentHexStr() {
        return contentHexStr;
    }

    public void setContentHexStr(String contentHexStr) {
        this.contentHexStr = contentHexStr;
    }

   
}
