/*
 * Delivers a TrailCatalogDto on success, or an error string otherwise.
 */
package com.dradebex.hailiaosdk.dradebexListner;

import com.dradebex.hailiaosdk.dto.TrailCatalogDto;

public interface HlGetTrailCatalogCallback {
    void onTrailCatalogGet(TrailCatalogDto trailCatalog);
    void onFailed(String error);
}
