/*
 * Delivers the location upload settings on success, or an error message.
 */
package com.dradebex.hailiaosdk.dradebexListner;

public interface HlGetLoactionUploadParamsCallback {
    //上传间隔时间分钟数，是否通过信道发送位置点
    void onSuccess(String uploadTime, boolean isUploadViaBeidou);
    void onFailed(String errorMessage);
}
