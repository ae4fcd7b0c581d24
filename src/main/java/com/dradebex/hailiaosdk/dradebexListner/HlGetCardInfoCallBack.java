/*
 * Delivers a CardInfoDto on success, or an error string on failure.
 */
package com.dradebex.hailiaosdk.dradebexListner;

import com.dradebex.hailiaosdk.dto.CardInfoDto;

public interface HlGetCardInfoCallBack {
    void onSuccess(CardInfoDto cardInfoDto);
    void onFailed(String error);
}
