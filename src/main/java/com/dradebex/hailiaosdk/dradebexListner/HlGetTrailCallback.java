/*
 * Separates individual trail points from a completion message, and adds an error path.
 */
package com.dradebex.hailiaosdk.dradebexListner;

import com.dradebex.hailiaosdk.dto.CardLocationDto;

public interface HlGetTrailCallback {
    void onTrailLocationReceivedOver(String message);
    void onTrailLocationGet(CardLocationDto cardLocation);
    void onFailed(String error);
}
