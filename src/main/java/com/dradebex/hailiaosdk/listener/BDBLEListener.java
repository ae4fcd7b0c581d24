/*
 * Defines the receiver for replies coming back from the Bluetooth-connected Beidou device, with
 * one method per reply kind. Structured data such as messages, locations, card and terminal info,
 * trail counts and catalogs arrives as typed DTOs, while simple acknowledgements arrive as plain
 * strings or booleans. Some settings have two reply methods: an echo variant that carries the
 * returned values, and a newer-protocol variant that carries only a success flag, one for each
 * protocol form. Connection and disconnection arrive through methods with no payload, and errors
 * come either as a code with a message or as a single string.
 */
package com.dradebex.hailiaosdk.listener;

import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dto.CardFkxxDto;
import com.dradebex.hailiaosdk.dto.CardGlzkDto;
import com.dradebex.hailiaosdk.dto.CardInfoDto;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.CardMessageDto;
import com.dradebex.hailiaosdk.dto.CardZdxxDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.dto.TrailParamsDto;

/**
 * No method has a default body, so each implementation must define all of them, including the ones
 * it ignores. onSoundSwitchReceived takes ten booleans purely by position, so a swapped argument
 * still compiles; keep the order identical on both the calling and the implementing side.
 * onBeidouCheckModuleReceived reports its three modules as ints whose values are not defined here.
 * onYDIReceived pairs a YDIType with a boolean, so one method covers every YDIType.
 * onBeidouLzReceived and onBeidouErrorReceived pass their codes as strings rather than numbers.
 */
public interface BDBLEListener {
    //接收到短报文信息返回
    void onBeidouCardMessageReceived(CardMessageDto cardMessageDto);

    //接收到定位信息返回
    void onBeidouCardLocationReceived(CardLocationDto cardLocationDto);

    //接收到轨迹点返回
    void onTrailReceived(CardLocationDto cardLocationDto);

    //删除缓存返回
    void onDeleteCacheMessageReceived(boolean result);

    //删除轨迹返回
    void onDeleteTrailReceived(boolean result);

    //接收到卡片信息返回
    void onBeidouCardInfoReceived(CardInfoDto cardInfoDto);

    //心跳消息返回
    void onBeidouCardGlzkReceived(CardGlzkDto cardGlzkDto);

    //接收到终端信息返回
    void onBeidouCardZdxxReceived(CardZdxxDto cardZdxxDto);

    //接收到反馈信息返回
    void onBeidouFkxxReceived(CardFkxxDto cardFkxxDto);

    //接收到注销信息
    void onBeidouLzReceived(String resultCode);

    //写蓝牙配置接口返回 回沉
    void onBeidouBleSetResultReceived(boolean result);

    //设置userId接口返回 回沉
    void onBeidouUserIdReceived(String result);
    //设置userId接口返回 新协议
    void onBeidouUserIdReceived2(boolean result);

    //设置sos接口返回 回沉
    void onBeidouSOSReceived(String serverNumber, String freq);
    //设置sos接口返回 新协议
    void onBeidouSOSReceived2(boolean result);

    //设置时间接口返回 回沉
    void onBeidouSjxxReceived(String time);

    //设置位置模式接口返回 回沉
    void onBeidouLocationReceived2(boolean result);

    //设置定时上传接口返回 回沉
    void onBeidouStartUpLoadLocationReceived(boolean result);

    //关闭定时上传功能接口返回 回沉
    void onBeidouStopUpLoadLocationReceived(boolean result);

    //打开sos功能接口返回 回沉
    void onBeidouOpenSosReceived(boolean result);

    //设置紧急SOS接口返回 回沉
    void onBeidouStartEmSosReceived(boolean result);

    //设置蓝牙模块返回
    void onBeidouSetModuleReceived(boolean result);

    //设置行进间隔返回
    void onBeidouSetTrailParamsReceived(boolean result);

    //查询蓝牙模块 返回 HH FF NO
    void onBeidouCheckModuleReceived(int rdssModule, int rnssModule, int bleModule);

    //关闭北斗蓝牙
    void onBeidouCloseReceived(boolean result);

    //紧急结束
    void onBeidouStopEmSosReceived(boolean result);

    //读取模块厂商和软硬件版本号
    void onBeidouVersionReceived(String version);

    //收到错误信息返回
    void onBeidouCwxxReceived(String cwxx);

    //蓝牙连接成功
    void onConnectBleSuccess();

    //蓝牙断开
    void onDisConnectBleSuccess();

    //错误信息
    void onBeidouErrorReceived(String code, String message);

    //接收到参数1返回
    void onBeidouParams1Received(String params);

    //查询短报文缓存数量
    void onBeidouCacheQuantityReceived(String number);

    //查询行进轨迹数量
    void onBeidouTrailQuantityReceived(TrailCacheDto cacheDto);

    //查询上传方式
    void onBeidouLocationReceived(TrailParamsDto trailParamsDto);

    //查询轨迹包目录
    void onBeidouCatalogReceived(TrailCatalogDto catalogDto);

    //气压海拔
    void onTemperateAndPressureReceived(String temperateAndPressure);

    //安检模式
    void onAnjianModeReceived(String anjianMode);

    //查询声音开关返回
    void onSoundSwitchReceived(boolean overallSwitch, boolean newMsgSwitch, boolean autoReadSwitch, boolean safeSwitch, boolean sosSwitch, boolean signalSwitch, boolean lowPowerSwitch, boolean powerOnCheckSwitch, boolean trailSwitch, boolean locationUploadSwitch);

    //查询音量大小返回
    void onSoundVolumeReceived(String sound);

    //设置震动反馈
    void onVibrationReceived(boolean vibration);

    //H3升级反馈
    void onH3LevelUpFeedBack(boolean result);

    //查询H3浩然号和服务器号码返回
    void onH3UseridAndServerNumberReceived(String userId, String number);

    //接收到GPS卫星信息返回
    void onGpsSatelliteInfoReceived(GpsSatelliteDto gpsSatelliteDto);

    //查询ydi返回
    void onYDIReceived(YDIType ydi, boolean result);

    //和蓝牙通信时的数据返回
    void onBleTestReceived(String result);
}
