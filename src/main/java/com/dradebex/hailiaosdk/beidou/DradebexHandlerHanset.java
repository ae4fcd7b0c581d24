/*
 * Provides one shared DradebexHandlerHanset, created on the first getInstance call; its two card
 * callbacks leave DradebexHandler's behavior unchanged.
 */
package com.dradebex.hailiaosdk.beidou;

import com.dradebex.hailiaosdk.dto.CardInfoDto;
import com.dradebex.hailiaosdk.dto.CardZdxxDto;

/**
 * Handset variant of DradebexHandler, exposed as a synchronized lazily created singleton.
 */
public class DradebexHandlerHanset extends DradebexHandler {
    private static final String TAG = "DradebexHandlerHanset";

    private static DradebexHandlerHanset dradebexHandlerHanset;
    /**
     * synchronized, so threads calling it together on first use still get a single instance.
     */
    public static synchronized DradebexHandlerHanset getInstance() {
        if (dradebexHandlerHanset == null)
            dradebexHandlerHanset = new DradebexHandlerHanset();
        return dradebexHandlerHanset;
    }

    /**
     * Both overrides only delegate to DradebexHandler.
     */
    @Override
    public void onBeidouCardInfoReceived(CardInfoDto cardInfoDto) {
        super.onBeidouCardInfoReceived(cardInfoDto);

    }

    @Override
    public void onBeidouCardZdxxReceived(CardZdxxDto cardZdxxDto) {
        super.onBeidouCardZdxxReceived(cardZdxxDto);

    }

}
