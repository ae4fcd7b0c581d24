/*
 * Public facade for the handset form of the SDK, held as a lazily created singleton. It connects
 * and disconnects the built-in Beidou module through HandsetBusiness, and reads card and device
 * info and sends custom messages through DradebexHandler. Location reads and uploads go to
 * LocationUploadService's instance, which HandsetBusiness starts after a successful connect.
 * Incoming messages reach the app the same way as in DradebexManager: each listener setter stores
 * the app's callback and registers this object with DradebexHandler, which calls back into the
 * matching on-method.
 */
package com.dradebex.hailiaosdk.beidou;

import android.content.Context;
import android.location.Location;

import com.dradebex.hailiaosdk.dto.CardMessageDto;
import com.dradebex.hailiaosdk.dto.TobuluLogicDto;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.dradebexListner.HlGetCardInfoCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlGetMachineInfoCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlOnCustomMsgReceive;
import com.dradebex.hailiaosdk.dradebexListner.HlOnMsgReceive;
import com.dradebex.hailiaosdk.dradebexListner.HlSendCustomCallBack;
import com.dradebex.hailiaosdk.service.LocationUploadService;

/**
 * 类名：HandsetManager</br>
 * 描述：hailiao提供给外部的接口</br>
 */
public class HandsetManager implements DradebexHandler.OnBeidouMessageReceiveListner, DradebexHandler.OnCustomMessageReceiveListner {
    private static HandsetManager handsetManager;
    private HlOnMsgReceive hlOnMsgReceive;
    private HlOnCustomMsgReceive hlOnCustomMsgReceive;

    private HandsetManager() {

    }

    /**
     * Returns this class's own singleton under the same accessor name DradebexManager uses, and is
     * synchronized on the class in the same way.
     */
    public synchronized static HandsetManager getDradebexManager() {
        if (handsetManager == null) {
            handsetManager = new HandsetManager();
        }
        return handsetManager;
    }

    /**
     * 连接手持机</br>
     */
    public void connectHandset(Context context) {
        // Returns at once while HandsetBusiness powers the module on if needed and connects in the
        // background; no callback reports the outcome.
        HandsetBusiness.getInstance().initHanset(context);
    }

    public void disconnectHandset(Context context){
        // Services are stopped first, and only when BDService has an instance, but the power-off
        // broadcast below is sent in every case.
        HandsetBusiness.getInstance().stop(context);
        HandsetBusiness.getInstance().setRdStatus(context,false);
    }

    /**
     * 获取北斗卡信息</br>
     */
    public void getCardInfo(HlGetCardInfoCallBack hlGetCardInfoCallBack) {
        DradebexHandler.getInstance().getCardInfo(hlGetCardInfoCallBack);
    }

    /**
     * 获取设备信息
     */
    public void getMachineInfo(HlGetMachineInfoCallBack hlGetMachineInfoCallBack) {
        DradebexHandler.getInstance().getMachineInfo(hlGetMachineInfoCallBack);
    }

    /**
     * 获取位置信息
     */
    public Location getLocation() {
        // Read synchronously from LocationUploadService's instance, unlike the callback-based card
        // and device queries.
        return LocationUploadService.getInstance().getLastGpsLocation();
    }

    /**
     * 通过北斗上传位置
     *
     * @param toCardNumber 目标卡号
     * @param frequence    频率
     */
    public void uploadLocationByBD(String toCardNumber, int frequence) {
        // Delegates to openBDUpload with both arguments unchanged, and frequence gets no range
        // check here.
        LocationUploadService.getInstance().openBDUpload(toCardNumber, frequence);
    }

    /**
     * 通讯模块上传位置到互联网
     *
     * @param addressIP   服务器地址
     * @param port        服务器端口
     * @param phoneNumber 手机号码
     */
    public void uploadLocationByNet(String addressIP, int port, String phoneNumber) {
        LocationUploadService.getInstance().openNetUpload(addressIP, port, phoneNumber);
    }

    /**
     * 停止北斗上传位置
     */
    public void stopBDUpload() {
        LocationUploadService.getInstance().closeBDUpload();
    }

    /**
     * 停止通信模块上传位置到互联网
     */
    public void stopNetUpload() {
        LocationUploadService.getInstance().closeNetUpload();
    }

    /**
     * 是否正在上传位置
     */
    public boolean isUploading() {
        return LocationUploadService.getInstance().isLocating();
    }

    /**
     * 设置获取北斗消息的回调</br>
     *
     * @param hlOnMsgReceive 获取北斗消息的回调
     */
    public void setHlOnMsgReceive(HlOnMsgReceive hlOnMsgReceive) {
        // Stored before registering, so a message delivered right after registration finds it set.
        this.hlOnMsgReceive = hlOnMsgReceive;
        DradebexHandler.getInstance().setOnBeidouMessageReceived(this);
    }

    @Override
    public void onMsgReceive(UserMessage userMessage) {
        // Reachable only after setHlOnMsgReceive has stored the listener, since that is the only
        // place this object registers for these deliveries.
        hlOnMsgReceive.onMsgReceived(userMessage);
    }

    @Override
    public void onTobuluLogicReceived(TobuluLogicDto tobuluLogicDto) {
        // Delivered to the same listener as onMsgReceive.
        hlOnMsgReceive.onTobuluLogicReceived(tobuluLogicDto);
    }

    /**
     * 发送北斗自定义消息
     *
     * @param hlSendCustomCallBack 发送北斗自定义消息通知的回调
     */
    public void sendCustomMsg(String cardNumber, String content, HlSendCustomCallBack
            hlSendCustomCallBack) {
        // Text form of the custom message; both overloads report their results through
        // hlSendCustomCallBack.
        DradebexHandler.getInstance().sendCustomMsg(cardNumber, content, hlSendCustomCallBack);
    }

    /**
     * Byte-array form of sendCustomMsg. The content is passed to DradebexHandler unchanged.
     */
    public void sendCustomMsg(String cardNumber, byte[] content, HlSendCustomCallBack
            hlSendCustomCallBack) {
        DradebexHandler.getInstance().sendCustomMsg(cardNumber, content, hlSendCustomCallBack);
    }

    /**
     * 设置获取北斗自定义消息的回调</br>
     *
     * @param hlOnCustomMsgReceive 获取北斗自定义消息通知的回调
     */
    public void setHlOnCustomMsgReceive(HlOnCustomMsgReceive hlOnCustomMsgReceive) {
        this.hlOnCustomMsgReceive = hlOnCustomMsgReceive;
        // Custom messages are forwarded only after this registration, and the field is assigned
        // first so the listener is in place when the first one arrives.
        DradebexHandler.getInstance().setOnCustomMessageReceiveListner(this);
    }

    @Override
    public void onBeidouMsgReceive(CardMessageDto cardMessageDto) {
        hlOnCustomMsgReceive.onBeidouMsgReceive(cardMessageDto);
    }
}
