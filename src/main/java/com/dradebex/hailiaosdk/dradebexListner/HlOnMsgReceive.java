/*
 * Two-method listener: parsed user messages arrive as UserMessage and Tobulu logic data as
 * TobuluLogicDto, so implementers must handle both.
 */
package com.dradebex.hailiaosdk.dradebexListner;

import com.dradebex.hailiaosdk.dto.TobuluLogicDto;
import com.dradebex.hailiaosdk.entity.UserMessage;

/**
 * 收到北斗消息的回调: user messages and Tobulu logic data.
 */
public interface HlOnMsgReceive {
    void onMsgReceived(UserMessage userMessage);
    void onTobuluLogicReceived(TobuluLogicDto tobuluLogicDto);
}
