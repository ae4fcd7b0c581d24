/*
 * Each connection event carries a plain text message; the implementation decides how to show it.
 */
package com.dradebex.hailiaosdk.dradebexListner;

/**
 * 连接北斗盒子的回调: connected, later disconnected, or the connection could not be made.
 */
public interface HlConnectCallBack {
    void onConnectSuccess(String message);
    void onDisconnect(String message);
    void onFailed(String errorMessage);
}
