/*
 * Exposes the SDK's public Beidou card operations through a lazily created singleton that forwards
 * each call to DradebexHandler.getInstance(). Requests pass their arguments and a result callback
 * straight through, so results reach the caller through that callback rather than a return value;
 * isSdkInitComplete and needRebind are the card operations that return directly. Incoming traffic
 * flows the other way. setHlOnMsgReceive and setHlOnCustomMsgReceive store the app's listener and
 * register this object with DradebexHandler, which then calls onMsgReceive, onTobuluLogicReceived
 * or onBeidouMsgReceive, and each of these forwards to the stored listener. A listener setter must
 * run before the matching messages can be forwarded.
 */
package com.dradebex.hailiaosdk.beidou;

import android.location.Location;

import com.dradebex.hailiaosdk.constant.MsgType;
import com.dradebex.hailiaosdk.dto.CardMessageDto;
import com.dradebex.hailiaosdk.dto.TobuluLogicDto;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.dradebexListner.HlBindByNetCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlBindByRdCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlClearTrailCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlCommonNetCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlConnectCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlGetBeidouTimeCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlGetCardInfoCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlGetLoactionUploadParamsCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlGetLocationCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlGetMachineInfoCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlGetTrailCacheCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlGetTrailCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlGetTrailCatalogCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlGetVersionCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlOnCustomMsgReceive;
import com.dradebex.hailiaosdk.dradebexListner.HlOnMsgReceive;
import com.dradebex.hailiaosdk.dradebexListner.HlRdStatusCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlSendMessageCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlSetLocationUploadParamsCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlSetSoundSwitchCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlSetTrailParamsCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlSetUserIdCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlTobuluLogicCallBack;

/**
 * 类名：DradebexManager</br>
 * 描述：hailiao提供给外部的接口</br>
 */
public class DradebexManager implements DradebexHandler.OnBeidouMessageReceiveListner, DradebexHandler.OnCustomMessageReceiveListner {
    /**
     * Single shared instance, created lazily by getDradebexManager.
     */
    private static DradebexManager dradebexManager;
    /**
     * Receives the UserMessage and TobuluLogicDto deliveries forwarded by onMsgReceive and
     * onTobuluLogicReceived, and is assigned only in setHlOnMsgReceive.
     */
    private HlOnMsgReceive hlOnMsgReceive;
    /**
     * Receives the CardMessageDto deliveries forwarded by onBeidouMsgReceive, and is assigned only
     * in setHlOnCustomMsgReceive.
     */
    private HlOnCustomMsgReceive hlOnCustomMsgReceive;

    /**
     * Private, so getDradebexManager is the only way to obtain an instance.
     */
    private DradebexManager() {

    }

    /**
     * Synchronized on the class, so two first calls from different threads cannot both see null
     * and create two managers; every later call returns the same object.
     */
    public synchronized static DradebexManager getDradebexManager() {
        if (dradebexManager == null) {
            dradebexManager = new DradebexManager();
        }
        return dradebexManager;
    }

    /**
     * 判断sdk是否加载完毕
     *
     * @return true:加载完毕，false:加载未完毕
     */
    public synchronized boolean isSdkInitComplete() {
        // Ready means DradebexHandler has created its delayHandler. Until then this returns false,
        // whatever else has been set up.
        return DradebexHandler.getInstance().delayHandler != null;
    }

    /**
     * 连接北斗卡</br>
     *
     * @param bleaddress          蓝牙地址
     * @param hlConnectCallBack 连接成功与否回调
     */
    public synchronized void connectBle(String bleaddress, HlConnectCallBack hlConnectCallBack) {
        // Only the address and the callback come from the caller, and the two middle arguments of
        // DradebexHandler.connectBle are always null from this entry point. Success or failure is
        // reported through hlConnectCallBack, not through a return value.
        DradebexHandler.getInstance().connectBle(bleaddress, null, null, hlConnectCallBack);
    }

    /**
     * 绑定用户id和渠道
     */
    public void setUserIdAndServerNumber(String userId, String servercard, HlSetUserIdCallBack
            hlSetUserIdCallBack) {
        // The user id and servercard are passed unchanged, and the outcome arrives through
        // hlSetUserIdCallBack.
        DradebexHandler.getInstance().setUserIdAndServerNumber(userId, servercard, hlSetUserIdCallBack);
    }

    /**
     * 断开北斗卡
     */
    public void disconnectBle() {
        // Takes no callback, so this call gives the caller no result.
        DradebexHandler.getInstance().disconnectBle();
    }

    /**
     * 获取最新固件版本信息</br>
     *
     * @param hlgetVersionCallback 获取版本信息结果回调。
     */
    public void checkVersion(HlGetVersionCallBack hlgetVersionCallback) {
        DradebexHandler.getInstance().checkVersion(hlgetVersionCallback);
    }

    /**
     * 获取设备信息
     */
    public void getMachineInfo(HlGetMachineInfoCallBack hlGetMachineInfoCallBack) {
        DradebexHandler.getInstance().getMachineInfo(hlGetMachineInfoCallBack);
    }

    /**
     * 获取北斗卡信息</br>
     */
    public void getCardInfo(HlGetCardInfoCallBack hlGetCardInfoCallBack) {
        DradebexHandler.getInstance().getCardInfo(hlGetCardInfoCallBack);
    }

    /**
     * 获取轨迹目录
     *
     * @param trailNumber               轨迹编号
     * @param hlGetTrailCatalogCallback 结果回调
     */
    public void getTrailCatalog(String trailNumber, HlGetTrailCatalogCallback hlGetTrailCatalogCallback) {
        DradebexHandler.getInstance().getTrailCatalog(trailNumber, hlGetTrailCatalogCallback);
    }

    /**
     * 获取轨迹信息
     *
     * @param startTime        起始时间 如20171201
     * @param endTime          结束时间 如20171201
     * @param hlGetTrailCallback 结果回调
     */
    public void getTrail(String phoneNumber, String startTime, String endTime, HlGetTrailCallback
            hlGetTrailCallback) {
        // phoneNumber is forwarded first, ahead of the date range. The dates are strings that get
        // no format check here, so a value not in the 20171201 form reaches DradebexHandler as
        // given.
        DradebexHandler.getInstance().getTrail(phoneNumber,startTime, endTime, hlGetTrailCallback);
    }

    /**
     * 清空轨迹缓存
     *
     * @param hlClearTrailCallback 结果回调
     */
    public void clearTrail(HlClearTrailCallback hlClearTrailCallback) {
        DradebexHandler.getInstance().clearTrail(hlClearTrailCallback);
    }

    /**
     * 获取轨迹缓存情况
     *
     * @param hlGetTrailCacheCallback 结果回调
     */
    public void getTrailCache(HlGetTrailCacheCallback hlGetTrailCacheCallback) {
        DradebexHandler.getInstance().getTrailCache(hlGetTrailCacheCallback);
    }

    /**
     * 获取北斗模块时间
     *
     * @param hlGetBeidouTimeCallBack 结果回调
     */
    public void getBeidouTime(HlGetBeidouTimeCallBack hlGetBeidouTimeCallBack) {
        DradebexHandler.getInstance().getBeidouTime(hlGetBeidouTimeCallBack);
    }

    /**
     * 获取北斗位置信息数据
     *
     * @param hlGetLocationCallBack 结果回调
     */
    public void getLocationInfo(int time, HlGetLocationCallBack hlGetLocationCallBack) {
        // Maps onto DradebexHandler.getGPSLocation; time is passed through unchanged and is not
        // interpreted at this layer.
        DradebexHandler.getInstance().getGPSLocation(time, hlGetLocationCallBack);
    }

    /**
     * 关闭或打开位置信息上报
     *
     * @param freq       频率
     * @param setOpen    设置开启或关闭定位
     */
    public void setLocationUploadParams(int freq, boolean setOpen,
                                        HlSetLocationUploadParamsCallback
                                                hlSetLocationUploadParamsCallback) {
        // Maps onto DradebexHandler.setLocationUpload, and freq is forwarded even when setOpen is
        // false.
        DradebexHandler.getInstance().setLocationUpload(freq, setOpen,
                hlSetLocationUploadParamsCallback);
    }

    /**
     * 获取位置信息上报参数
     *
     * @param hlGetLoactionUploadParamsCallback 结果回调
     */
    public void getLocationUploadParams(HlGetLoactionUploadParamsCallback hlGetLoactionUploadParamsCallback) {
        DradebexHandler.getInstance().getLocationUploadParams(hlGetLoactionUploadParamsCallback);
    }

    /**
     * 打开/关闭轨迹服务
     *
     * @param freq    轨迹频率
     * @param startTrail 是否开启轨迹
     */
    public void setTrailParams(int freq, boolean startTrail,
                                                HlSetTrailParamsCallback
                                                hlSetTrailParamsCallback) {
        // freq and startTrail pass straight through with no range check here, so zero or negative
        // frequencies reach DradebexHandler as given.
        DradebexHandler.getInstance().setTrailParams(freq, startTrail, hlSetTrailParamsCallback);
    }

    /**
     * 查看北斗卡开启状态/设置北斗卡开关状态
     *
     * @param isSet       是否是设置，true为设置，false为获取
     * @param open        打开或者关闭设备
     */
    public void setRdOpen(boolean isSet,boolean open, HlRdStatusCallback hlRdStatusCallback) {
        // The open flag is forwarded in both modes, including when isSet is false and the call is
        // only a status query; either way the status comes back through hlRdStatusCallback.
        DradebexHandler.getInstance().setRdOpen(isSet,open,hlRdStatusCallback);
    }

    /**
     * 查看北斗开启提示音情况/设置北斗开启和关闭提示音
     *
     * @param isSetMode       是否是设置，true为设置，false为获取
     * @param openSound        打开或者关闭提示音
     */
    public void setSoundSwitch(boolean isSetMode,boolean openSound,HlSetSoundSwitchCallback hlSetSoundSwitchCallback) {
        // Uses the same query-or-set pattern as setRdOpen, and openSound is forwarded even in
        // query mode.
        DradebexHandler.getInstance().setSoundSwitch(isSetMode,openSound,hlSetSoundSwitchCallback);
    }

    /**
     * 获取验证码</br>
     *
     * @param phoneNumber         用户手机号码
     * @param hlCommonNetCallback 获取验证码结果回调。
     */
    public void getCheckCode(String phoneNumber, HlCommonNetCallback hlCommonNetCallback) {
        DradebexHandler.getInstance().getCheckCode(phoneNumber, hlCommonNetCallback);
    }

    /**
     * 北斗短信
     */
    public void sendBeidouMsg(MsgType msgType, String receiverPhone, Location location, String
            content, HlSendMessageCallBack hlSendMessageCallBack) {
        // msgType, receiver, location and content travel together unchanged; this layer checks
        // none of them for null or emptiness before forwarding.
        DradebexHandler.getInstance().sendBeidouMsg(msgType, receiverPhone, location, content,
                hlSendMessageCallBack);
    }

    /**
     * 拓步路发送自定义数据
     */
    public void sendTobuluLogicByBeidou(MsgType msgType, String content,
                                        HlTobuluLogicCallBack hlTobuluLogicCallBack) {
        // Maps onto DradebexHandler.sendTobuluLogicMsg, and the send result arrives through
        // hlTobuluLogicCallBack.
        DradebexHandler.getInstance().sendTobuluLogicMsg(msgType, content, hlTobuluLogicCallBack);
    }

    /**
     * 北斗卡绑定</br>
     *
     * @param userPhoneNumber     用户手机号码
     * @param password            密码
     * @param hlBindByRdCallBack 绑定结果回调。
     */
    public void sendBindRequestByBeidou(String userPhoneNumber, String password, HlBindByRdCallBack hlBindByRdCallBack) {
        // Binds over the Beidou link with a password, whereas sendBindRequestByNet binds with an
        // SMS code; each reports through its own callback type.
        DradebexHandler.getInstance().sendBindRequestByBeidou(userPhoneNumber, password, hlBindByRdCallBack);
    }

    /**
     * 北斗卡绑定</br>
     *
     * @param userPhoneNumber   用户手机号码
     * @param smsCode           短信验证码
     * @param beidouCardNumber  北斗卡号码
     * @param hlBindByNetCallBack 绑定结果回调。
     */
    public void sendBindRequestByNet(String userPhoneNumber, String smsCode, String beidouCardNumber, HlBindByNetCallBack hlBindByNetCallBack) {
        // Maps onto DradebexHandler.sendBindRequest with the three strings in the same order.
        DradebexHandler.getInstance().sendBindRequest(userPhoneNumber, smsCode, beidouCardNumber, hlBindByNetCallBack);
    }

    /**
     * Returns DradebexHandler's answer to whether the card must be bound again for userPhoneNumber,
     * given the number it was last bound to.
     */
    public boolean needRebind(String userPhoneNumber, String lastBindedPhoneNumber, String beidouCardNumber) {
        return DradebexHandler.getInstance().needRebind(userPhoneNumber, lastBindedPhoneNumber, beidouCardNumber);
    }

    /**
     * 设置获取北斗消息的回调</br>
     *
     * @param hlOnMsgReceive 获取北斗消息的回调
     */
    public void setHlOnMsgReceive(HlOnMsgReceive hlOnMsgReceive) {
        // The listener is stored before this object registers itself, so the first forwarded
        // message finds it already set. Calling again replaces the stored listener and registers
        // the same object again.
        this.hlOnMsgReceive = hlOnMsgReceive;
        DradebexHandler.getInstance().setOnBeidouMessageReceived(this);
    }

    @Override
    public void onMsgReceive(UserMessage userMessage) {
        // Depends on hlOnMsgReceive being set. This object is registered for these deliveries only
        // from setHlOnMsgReceive, which assigns the field first.
        hlOnMsgReceive.onMsgReceived(userMessage);
    }

    @Override
    public void onTobuluLogicReceived(TobuluLogicDto tobuluLogicDto) {
        // Uses the same listener as onMsgReceive, because Tobulu data has no separate setter.
        hlOnMsgReceive.onTobuluLogicReceived(tobuluLogicDto);
    }

    /**
     * 设置获取北斗自定义消息的回调</br>
     *
     * @param hlOnCustomMsgReceive 获取北斗自定义消息通知的回调
     */
    public void setHlOnCustomMsgReceive(HlOnCustomMsgReceive hlOnCustomMsgReceive) {
        this.hlOnCustomMsgReceive = hlOnCustomMsgReceive;
        // Uses a different DradebexHandler setter from setHlOnMsgReceive, so the custom-message
        // listener is set independently of the ordinary one.
        DradebexHandler.getInstance().setOnCustomMessageReceiveListner(this);
    }

    /**
     * 收到北斗自定义消息时转发给自定义消息回调
     */
    @Override
    public void onBeidouMsgReceive(CardMessageDto cardMessageDto) {
        // Like onMsgReceive, this is reached only after setHlOnCustomMsgReceive has stored the
        // listener and registered this object.
        hlOnCustomMsgReceive.onBeidouMsgReceive(cardMessageDto);
    }


}
