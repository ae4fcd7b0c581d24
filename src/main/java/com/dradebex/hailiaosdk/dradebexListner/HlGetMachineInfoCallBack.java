/*
 * Delivers a CardZdxxDto on success, or an error string on failure.
 */
package com.dradebex.hailiaosdk.dradebexListner;

import com.dradebex.hailiaosdk.dto.CardZdxxDto;

public interface HlGetMachineInfoCallBack {
    void onSuccess(CardZdxxDto cardZdxxDto);
    void onFailed(String error);
}
