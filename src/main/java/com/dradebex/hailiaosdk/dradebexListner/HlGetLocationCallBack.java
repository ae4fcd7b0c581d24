/*
 * Location callback with separate entry points for a position fix and for GPS satellite data, plus
 * an error path.
 */
package com.dradebex.hailiaosdk.dradebexListner;

import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;

public interface HlGetLocationCallBack {
    void onGpsLocationGet(CardLocationDto cardLocation);
    void onGpsSatelliteInfoGet(GpsSatelliteDto satelliteDto);
    void onFailed(String error);
}
