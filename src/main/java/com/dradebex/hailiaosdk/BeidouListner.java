/*
 * Declares the callbacks through which results from a Beidou card or device reach the app. They
 * cover status and feedback records, card info and user id, RMC/GGA position strings, start and
 * stop of automatic location upload, manual location, emergency SOS, trail upload parameters, the
 * trail cache and catalog, sound, volume and vibration settings, firmware level-up feedback, GPS
 * satellites and YDI events. Each method returns void, so a result reaches the app only through
 * what the implementation does with its arguments. The interface holds no state and requires no
 * call order.
 */
package com.dradebex.hailiaosdk;

import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dto.CardFkxxDto;
import com.dradebex.hailiaosdk.dto.CardInfoDto;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.CardZdxxDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;

/**
 * None of these methods has a default body, so every implementer, including any class implementing
 * AgentListener, must provide all of them.
 */
public interface BeidouListner {

        /**
         * 返回state各种响应，并解析卡状态等值。
         * @param cardZdxxDto
         */
        void onReceiveBeidouZdxx(CardZdxxDto cardZdxxDto);
    
    
        /**
         * 返回state各种响应，并解析卡状态等值。
         * @param cardFkxxDto
         */
        void onReceiveBeidouFkxx(CardFkxxDto cardFkxxDto);
    
        /**
         * 返回卡信息。号码、SN等。
         * @param cardInfoDto
         */
        void onReceiveBeidouCardInfo(CardInfoDto cardInfoDto);
    
        /**
         * 返回卡内userid。
         * @param userid 内含%分隔符。
         */
        void onReceiveBeidouUserId(String userid);
    
        /**
         * 返回rmc、gga信息。
         * @param rmcOrGgaJosnString
         */
        void onReceiveBeidouSjxx(String rmcOrGgaJosnString);
    
        /**
         * 开启自动上传回执。
         * @param result
         */
        void onBeidouStartUpLoadLocationResult(boolean result);
    
        /**
         * 关闭自动上传回执
         * @param result
         */
        void onBeidouStopUpLoadLocationResult(boolean result);
    
        /**
         * 监听手动定位收到的信息
         * @param result
         */
        void onBeidouLocationReceived2(boolean result);
    
    
        /**
         * 监听北斗轨迹返回的信息
         * @param cardLocationDto
         */
        void onTrailReceived(CardLocationDto cardLocationDto);
    
        /**
         * 监听紧急呼叫开启
         * @param bo
         */
        void onBeidouStartEmSosReceived(boolean bo);
    
        /**
         * 监听紧急呼叫关闭
         * @param bo
         */
        void onBeidouStopEmSosReceived(boolean bo);
    
        /**
         * onBeidouLocationUpLoadParamsReceived
         * @param interval 轨迹上传频率
         * @param distance 轨迹上传距离
         * @param status 轨迹上传开关
         */
        void onBeidouLocationUpLoadParamsReceived(String interval, String distance, boolean status);
    
        // 补偿控制字
        void onBeidouSetTrailParamsReceived(boolean bo);
    
        // 查询轨迹库信息
        void onBeidouTrailQuantityReceived(TrailCacheDto trailCacheDto);
    
        // 查询轨迹目录
        void onBeidouCatalogReceived(TrailCatalogDto trailCatalogDto);

        /**
         *h3
         * @param temperate
         */
        void onTemperateAndPressureReceived(String temperate);

        /**
         *待机模式
         */
        void onAnjianModeReceived(String Mode);

        // 北斗音量重播回执
        void onSoundSwitchReceived(boolean overallSwitch, boolean newMsgSwitch, boolean autoReadSwitch, boolean safeSwitch, boolean sosSwitch,boolean signalSwitch, boolean lowPowerSwitch,boolean powerOnCheckSwitch,
                boolean trailSwitch);

        /**
         * The volume arrives as an unparsed String, so any numeric range checks are left to the
         * implementation.
         */
        void onSoundVolumeReceived(String Volume);
    
        /**
         * Reports only whether vibration is on, as a single boolean.
         */
        void onVibrationReceived(boolean b);
    
        /**
         * Level-up feedback is reduced to a single success flag.
         */
        void onH3LevelUpFeedBack(boolean b);
    
        /**
         * Delivers the user id and the server number together in one call.
         */
        void onH3UseridAndServerNumberReceived(String userid,String mServerNumber);
    
        /**
         * Satellite details arrive bundled in one GpsSatelliteDto rather than as separate values.
         */
        void onGpsSatelliteInfoReceived(GpsSatelliteDto gpsSatelliteDto);
    
        /**
         * Pairs a YDIType value with a boolean flag in one callback.
         */
        void onYDIReceived(YDIType ydiType, boolean b);
}
