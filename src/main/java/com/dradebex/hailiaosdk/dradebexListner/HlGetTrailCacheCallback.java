/*
 * Delivers a TrailCacheDto when it arrives, or an error message.
 */
package com.dradebex.hailiaosdk.dradebexListner;

import com.dradebex.hailiaosdk.dto.TrailCacheDto;

public interface HlGetTrailCacheCallback {
    void onTrailCacheGet(TrailCacheDto trailCache);
    void onFailed(String errorMessage);
}
