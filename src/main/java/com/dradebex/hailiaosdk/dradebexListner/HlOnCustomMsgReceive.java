/*
 * Single-method listener that hands each received custom frame over as a CardMessageDto.
 */
package com.dradebex.hailiaosdk.dradebexListner;

import com.dradebex.hailiaosdk.dto.CardMessageDto;

/**
 * 收到北斗自定义消息的回调: frames that are not the SDK's own messages.
 */
public interface HlOnCustomMsgReceive {
    void onBeidouMsgReceive(CardMessageDto cardMessageDto);
}
