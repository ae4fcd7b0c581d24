/*
 * Sits between callers and BDBLEHandler: each device command checks the link, parks its callback
 * in a field, sends the command, and the matching BDBLEListener method later answers that
 * callback, most of them once before clearing it, while also broadcasting to every registered
 * AgentListener. Incoming Beidou short messages are classified by DradebexMethod and either stored
 * as chats through UserMessageDao and MainApp.updateRecentChatTable, applied as receipts, or
 * handed to the custom-message listener. A handset (L600) path bypasses BLE, so the link test
 * accepts either a BLE connection or a running BDService. Account binding runs over the network on
 * AsyncTask threads, or over Beidou as a login message answered by a receipt.
 */
package com.dradebex.hailiaosdk.beidou;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dradebex.hailiaosdk.AgentListener;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.constant.DataStatusType;
import com.dradebex.hailiaosdk.constant.DradebexDataType;
import com.dradebex.hailiaosdk.constant.FkxxType;
import com.dradebex.hailiaosdk.constant.FkxxType21;
import com.dradebex.hailiaosdk.constant.IOType;
import com.dradebex.hailiaosdk.constant.MachineVersion;
import com.dradebex.hailiaosdk.constant.MsgType;
import com.dradebex.hailiaosdk.constant.RdLaunchResult;
import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dao.UserMessageDao;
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
import com.dradebex.hailiaosdk.dradebexListner.HlRdStatusCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlSendCustomCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlSendMessageCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlSetLocationUploadParamsCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlSetSoundSwitchCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlSetTrailParamsCallback;
import com.dradebex.hailiaosdk.dradebexListner.HlSetUserIdCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlTobuluLogicCallBack;
import com.dradebex.hailiaosdk.dto.CardFkxxDto;
import com.dradebex.hailiaosdk.dto.CardGlzkDto;
import com.dradebex.hailiaosdk.dto.CardInfoDto;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.CardMessageDto;
import com.dradebex.hailiaosdk.dto.CardZdxxDto;
import com.dradebex.hailiaosdk.dto.ChatReceiptDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.LoginReceiptDto;
import com.dradebex.hailiaosdk.util.HttpUtil;
import com.dradebex.hailiaosdk.dto.MassReceiptDto;
import com.dradebex.hailiaosdk.dto.SendMsgResult;
import com.dradebex.hailiaosdk.dto.TobuluLogicDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.dto.TrailParamsDto;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.fragment.BDBLEHandler;
import com.dradebex.hailiaosdk.listener.BDBLEListener;
import com.dradebex.hailiaosdk.service.BDService;
import com.dradebex.hailiaosdk.service.DradebexService;
import com.dradebex.hailiaosdk.util.BaseHandler;
import com.dradebex.hailiaosdk.util.CommonMethod;
import com.dradebex.hailiaosdk.util.DradebexMethod;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.tsz.afinal.core.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：DradebexHandler</br>
 * 描述：SDK核心，经bdbleHandler收发北斗盒子(或手持机)的指令，解析结果回调给调用方并分发给agentListeners</br>
 */
public class DradebexHandler implements BDBLEListener {
    private static final String TAG = "DradebexHandler";
    /**
     * Failure text every command hands its callback when isLinked is false.
     */
    private static final String NO_LINK = "蓝牙未连接";

    /**
     * 收到北斗消息的监听
     */
    public interface OnBeidouMessageReceiveListner {
        /**
         * Called for each newly stored incoming chat message, after the agentListeners have been
         * told.
         */
        void onMsgReceive(UserMessage userMessage);

        /**
         * Called with each TOBULU_LOGIC message once DradebexMethod has parsed it.
         */
        void onTobuluLogicReceived(TobuluLogicDto tobuluLogicDto);
    }

    /**
     * 收到非SDK自身的北斗报文(自定义消息)的监听
     */
    public interface OnCustomMessageReceiveListner {
        /**
         * Called with the raw message when DradebexMethod recognises no SDK data type in it.
         */
        void onBeidouMsgReceive(CardMessageDto cardMessageDto);
    }

    private static DradebexHandler dradebexHandler;

    /**
     * Lazily creates the single instance; the constructor builds the shared BDBLEHandler with
     * MainApp.getInstance(), so the first call must come after MainApp.onCreate.
     */
    public static synchronized DradebexHandler getInstance() {
        if (dradebexHandler == null) {
            dradebexHandler = new DradebexHandler();
        }
        return dradebexHandler;
    }

    // 蓝牙(手持机时为串口)收发处理器，BDService把串口读到的数据交给它解析
    public static BDBLEHandler bdbleHandler;
    // 界面在onResume/onPause时加入/移除，设备线程同时遍历
    public static List<AgentListener> agentListeners = new CopyOnWriteArrayList<AgentListener>();
    // SDK就绪后才有值
    public Handler delayHandler;

    /**
     * One slot each: a later setter replaces the earlier listener, and null turns delivery off.
     */
    private OnBeidouMessageReceiveListner onBeidouMessageReceiveListner;
    private OnCustomMessageReceiveListner onCustomMessageReceiveListner;

    /**
     * True only between onConnectBleSuccess and a disconnect; the BLE branches of checkZdxx and
     * sendCardMessage read it directly rather than going through isLinked.
     */
    private boolean isBleConnected = false;
    // 当前连接的是手持机
    private boolean isHandset = false;

    // 各指令等待应答的回调，应答一次后清空
    private HlConnectCallBack hlConnectCallBack;
    private HlGetVersionCallBack hlGetVersionCallBack;
    private HlGetMachineInfoCallBack hlGetMachineInfoCallBack;
    private HlGetCardInfoCallBack hlGetCardInfoCallBack;
    private HlSetUserIdCallBack hlSetUserIdCallBack;
    /**
     * Kept because the boolean reply in onBeidouUserIdReceived2 does not carry the id, so the
     * requested one is handed back on success.
     */
    private String settingUserId;
    private HlGetBeidouTimeCallBack hlGetBeidouTimeCallBack;
    private HlGetLocationCallBack hlGetLocationCallBack;
    private HlGetTrailCatalogCallback hlGetTrailCatalogCallback;
    private HlGetTrailCallback hlGetTrailCallback;
    private HlClearTrailCallback hlClearTrailCallback;
    private HlGetTrailCacheCallback hlGetTrailCacheCallback;
    private HlSetTrailParamsCallback hlSetTrailParamsCallback;
    private HlSetLocationUploadParamsCallback hlSetLocationUploadParamsCallback;
    private HlGetLoactionUploadParamsCallback hlGetLoactionUploadParamsCallback;
    private HlRdStatusCallback hlRdStatusCallback;
    // 设置RD模块时要求的开关状态，设置成功后即为模块状态
    private boolean rdSetOpen;
    private HlSetSoundSwitchCallback hlSetSoundSwitchCallback;
    /**
     * One slot: onBeidouFkxxReceived answers whichever sender was stored last.
     */
    private HlSendMessageCallBack hlSendMessageCallBack;
    private HlSendCustomCallBack hlSendCustomCallBack;
    private HlBindByRdCallBack hlBindByRdCallBack;

    /**
     * bdbleHandler is static, so every instance shares the one created first; delayHandler runs on
     * the main looper, so the connect timeout fires on the UI thread.
     */
    public DradebexHandler() {
        if (bdbleHandler == null) {
            bdbleHandler = new BDBLEHandler(MainApp.getInstance(), this);
        }
        delayHandler = new Handler(Looper.getMainLooper());
    }

    public void setOnBeidouMessageReceived(OnBeidouMessageReceiveListner onBeidouMessageReceiveListner) {
        this.onBeidouMessageReceiveListner = onBeidouMessageReceiveListner;
    }

    public void setOnCustomMessageReceiveListner(OnCustomMessageReceiveListner onCustomMessageReceiveListner) {
        this.onCustomMessageReceiveListner = onCustomMessageReceiveListner;
    }

    /**
     * BLE counts once onConnectBleSuccess has fired; a handset counts only while
     * BDService.getInstance() is non-null, so connectL600 alone does not let commands through.
     */
    private boolean isLinked() {
        return isBleConnected || (isHandset && BDService.getInstance() != null);
    }

    //region 连接
    /**
     * 连接北斗盒子，userId和serverNumber为保留参数，调用方均传null
     */
    public void connectBle(String bleaddress, String userId, String serverNumber, final HlConnectCallBack hlConnectCallBack) {
        // A null address or a failed initialize answers at once without storing the callback, so
        // an earlier attempt's pending timeout still matches its own callback.
        if (bleaddress == null || !bdbleHandler.initialize()) {
            hlConnectCallBack.onFailed("本机蓝牙不可用");
            return;
        }
        // Stored before connecting so an immediate onConnectBleSuccess finds it; clearing
        // isHandset makes isLinked and the send paths take the BLE branches again.
        this.hlConnectCallBack = hlConnectCallBack;
        isHandset = false;
        bdbleHandler.setBDBLEListner(this);
        bdbleHandler.clearCharactersitic();
        MainApp.getInstance().isConnecting = true;
        bdbleHandler.connectDevice(bleaddress);
        // 5秒内未连上则回调失败
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainApp.getInstance().isConnecting = false;
                // isConnecting is cleared even when connected. The identity check keeps an older
                // timeout from failing a newer attempt: if connectBle ran again within 5 s the
                // field holds the new callback and this run does nothing, and after a success
                // isBleConnected is true so nothing fires either.
                if (!isBleConnected && DradebexHandler.this.hlConnectCallBack == hlConnectCallBack) {
                    DradebexHandler.this.hlConnectCallBack = null;
                    hlConnectCallBack.onFailed("连接超时");
                }
            }
        }, 5000);
    }

    public void disconnectBle() {
        // The flag drops before any device reply; onDisConnectBleSuccess later clears bleOnline
        // and answers the connect callback.
        isBleConnected = false;
        bdbleHandler.disconnect();
    }

    public void disConnectBle() {
        disconnectBle();
    }

    /**
     * 连接L600手持机：北斗模块在串口上，说二进制协议(BDProtocol 4)
     */
    public boolean connectL600(Context context) {
        // Only sets state: BaseHandler's static protocol fields switch to 4 and L600, which
        // setUserIdAndServerNumber, setLocationUpload and getLocationUploadParams read, and
        // nothing here switches them back. It does no I/O and always returns true.
        bdbleHandler.setBDBLEListner(this);
        BaseHandler.BDProtocol = 4;
        BaseHandler.mDradebexProtocalType = BaseHandler.DradebexProtocalType.L600;
        MainApp.getInstance().machineVersion = MachineVersion.L600.toString();
        isHandset = true;
        return true;
    }
    //endregion

    //region 设备指令
    public void setUserIdAndServerNumber(String userId, String serverNumber, HlSetUserIdCallBack hlSetUserIdCallBack) {
        // As in the other commands, a missing link answers the callback synchronously and leaves
        // any stored callback untouched.
        if (!isLinked()) {
            hlSetUserIdCallBack.onFailed(NO_LINK);
            return;
        }
        this.hlSetUserIdCallBack = hlSetUserIdCallBack;
        settingUserId = userId;
        // Protocol 4 sends only the user id; otherwise serverNumber goes too, along with whether
        // the protocol type is H3.
        if (BaseHandler.BDProtocol == 4) {
            bdbleHandler.setUserId4(userId);
        } else {
            bdbleHandler.setUserIdAndServerNumber(userId, serverNumber, isH3());
        }
    }

    /**
     * No callback: a missing link returns silently and handler exceptions are only printed.
     */
    public void setUserId(String userId) {
        if (!isLinked()) {
            return;
        }
        try {
            bdbleHandler.setUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same silent pattern as setUserId; nothing reports back to the caller.
     */
    public void setSosParams(String serverNumber, String freq) {
        if (!isLinked()) {
            return;
        }
        try {
            bdbleHandler.setSosParams(serverNumber, freq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkVersion(HlGetVersionCallBack hlGetVersionCallBack) {
        if (!isLinked()) {
            hlGetVersionCallBack.onFailed(NO_LINK);
            return;
        }
        this.hlGetVersionCallBack = hlGetVersionCallBack;
        // Answered by onBeidouVersionReceived, which clears the callback.
        bdbleHandler.checkVersion();
    }

    public void getMachineInfo(HlGetMachineInfoCallBack hlGetMachineInfoCallBack) {
        if (!isLinked()) {
            hlGetMachineInfoCallBack.onFailed(NO_LINK);
            return;
        }
        this.hlGetMachineInfoCallBack = hlGetMachineInfoCallBack;
        // Goes through checkZdxx so a handset uses HandsetBusiness; the reply arrives in
        // onBeidouCardZdxxReceived.
        checkZdxx();
    }

    public void getCardInfo(HlGetCardInfoCallBack hlGetCardInfoCallBack) {
        if (!isLinked()) {
            hlGetCardInfoCallBack.onFailed(NO_LINK);
            return;
        }
        this.hlGetCardInfoCallBack = hlGetCardInfoCallBack;
        // A handset asks HandsetBusiness instead of the BLE handler; either way
        // onBeidouCardInfoReceived answers.
        if (isHandset) {
            HandsetBusiness.getInstance().checkICXX();
        } else {
            bdbleHandler.checkCardInfo();
        }
    }

    /**
     * 查询终端状态，DradebexService的心跳每3秒调用
     */
    public void checkZdxx() {
        // Skips isLinked: the handset branch runs even without BDService, while the BLE branch
        // returns quietly when disconnected, so heartbeat calls made offline send nothing over
        // BLE.
        if (isHandset) {
            HandsetBusiness.getInstance().checkXTZJ();
            return;
        }
        if (!isBleConnected) {
            return;
        }
        try {
            bdbleHandler.checkCardZdxx();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checksjsc(int freq) {
        if (!isLinked()) {
            return;
        }
        bdbleHandler.checksjsc(freq);
    }

    public void getBeidouTime(HlGetBeidouTimeCallBack hlGetBeidouTimeCallBack) {
        if (!isLinked()) {
            hlGetBeidouTimeCallBack.onFailed(NO_LINK);
            return;
        }
        // Cleared by the first time report; later reports still reach agentListeners.
        this.hlGetBeidouTimeCallBack = hlGetBeidouTimeCallBack;
        // 时间每60秒输出一次，收到的第一条即结果
        bdbleHandler.checksjsc(60);
    }

    /**
     * 按time秒的间隔获取GPS位置和卫星信息，回调保留到下次调用
     */
    public void getGPSLocation(int time, HlGetLocationCallBack hlGetLocationCallBack) {
        if (!isLinked()) {
            hlGetLocationCallBack.onFailed(NO_LINK);
            return;
        }
        this.hlGetLocationCallBack = hlGetLocationCallBack;
        bdbleHandler.getGPSLocation(time);
    }

    private boolean isH3() {
        return BaseHandler.mDradebexProtocalType == BaseHandler.DradebexProtocalType.DRADEBEX_PROTOCAL_H3;
    }

    /**
     * 轨迹目录可能分多条返回，回调保留到下次调用
     */
    public void getTrailCatalog(String trailNumber, HlGetTrailCatalogCallback hlGetTrailCatalogCallback) {
        if (!isLinked()) {
            hlGetTrailCatalogCallback.onFailed(NO_LINK);
            return;
        }
        this.hlGetTrailCatalogCallback = hlGetTrailCatalogCallback;
        bdbleHandler.getTrailCatalog(trailNumber);
    }

    /**
     * 轨迹点逐条返回，中断轨迹读取(GJB)的应答表示结束
     */
    public void getTrail(String phoneNumber, String startTime, String endTime, HlGetTrailCallback hlGetTrailCallback) {
        if (!isLinked()) {
            hlGetTrailCallback.onFailed(NO_LINK);
            return;
        }
        this.hlGetTrailCallback = hlGetTrailCallback;
        // H3 sends the window as start and end joined by a comma, so S and E become S,E; other
        // protocols send only phoneNumber and ignore both times.
        if (isH3()) {
            bdbleHandler.getTrailH3(phoneNumber, startTime + "," + endTime);
        } else {
            bdbleHandler.getTrail(phoneNumber);
        }
    }

    public void clearTrail(HlClearTrailCallback hlClearTrailCallback) {
        if (!isLinked()) {
            hlClearTrailCallback.onFailed(NO_LINK);
            return;
        }
        this.hlClearTrailCallback = hlClearTrailCallback;
        // Always clears the logged-in user's trail; onDeleteTrailReceived or a GJD reply in
        // onYDIReceived answers.
        bdbleHandler.deleteTrail(MainApp.getInstance().getUserphone());
    }

    public void getTrailCache(HlGetTrailCacheCallback hlGetTrailCacheCallback) {
        if (!isLinked()) {
            hlGetTrailCacheCallback.onFailed(NO_LINK);
            return;
        }
        this.hlGetTrailCacheCallback = hlGetTrailCacheCallback;
        // Both protocols are answered by onBeidouTrailQuantityReceived.
        if (isH3()) {
            bdbleHandler.getTrailQuantityH3();
        } else {
            bdbleHandler.getTrailQuantity();
        }
    }

    public void setTrailParams(int freq, boolean startTrail, HlSetTrailParamsCallback hlSetTrailParamsCallback) {
        if (!isLinked()) {
            hlSetTrailParamsCallback.onFailed(NO_LINK);
            return;
        }
        this.hlSetTrailParamsCallback = hlSetTrailParamsCallback;
        if (isH3()) {
            // H3 takes frequency and on/off separately. Example: freq 30 with startTrail false
            // sends 30, 0, 0 to H3 but just 0 to H2.
            bdbleHandler.setTrailParamsH3(String.valueOf(freq), startTrail ? "1" : "0", "0");
        } else {
            // H2只有频度，频度0即关闭
            bdbleHandler.setTrailParamsH2(String.valueOf(startTrail ? freq : 0));
        }
    }

    public void setLocationUpload(int freq, boolean setOpen, HlSetLocationUploadParamsCallback hlSetLocationUploadParamsCallback) {
        if (!isLinked()) {
            hlSetLocationUploadParamsCallback.onFailed(NO_LINK);
            return;
        }
        this.hlSetLocationUploadParamsCallback = hlSetLocationUploadParamsCallback;
        // The server number comes from the saved profile, not from a parameter.
        String serverNumber = MainApp.getInstance().getServerCardNumber();
        // Protocol 4 sends only server and frequency, so setOpen has no effect there, and its
        // reply arrives as a TrailParamsDto in onBeidouLocationReceived instead of
        // onBeidouLocationReceived2.
        if (BaseHandler.BDProtocol == 4) {
            bdbleHandler.setLocationUploadParams(serverNumber, String.valueOf(freq));
        } else {
            bdbleHandler.setLocationUploadParams2(serverNumber, String.valueOf(freq), "1", false, setOpen);
        }
    }

    public void getLocationUploadParams(HlGetLoactionUploadParamsCallback hlGetLoactionUploadParamsCallback) {
        if (!isLinked()) {
            hlGetLoactionUploadParamsCallback.onFailed(NO_LINK);
            return;
        }
        this.hlGetLoactionUploadParamsCallback = hlGetLoactionUploadParamsCallback;
        if (BaseHandler.BDProtocol == 4) {
            // Either way the reply is handled by onBeidouLocationReceived.
            bdbleHandler.checkLocationUploadParams();
        } else {
            bdbleHandler.checkLocationUploadParams2();
        }
    }

    /**
     * isSet为true时打开/关闭RD模块，否则查询
     */
    public void setRdOpen(boolean isSet, boolean open, HlRdStatusCallback hlRdStatusCallback) {
        if (!isLinked()) {
            hlRdStatusCallback.onFailed(NO_LINK);
            return;
        }
        this.hlRdStatusCallback = hlRdStatusCallback;
        if (isSet) {
            // Saved before sending because the set reply carries only success, which
            // onBeidouSetModuleReceived turns back into this state; the other two module flags are
            // always sent as 1.
            rdSetOpen = open;
            bdbleHandler.setModule(open ? "1" : "0", "1", "1");
        } else {
            // A query is answered by onBeidouCheckModuleReceived with the RDSS state.
            bdbleHandler.checkModule();
        }
    }

    /**
     * isSetMode为true时打开/关闭全部提示音，否则查询
     */
    public void setSoundSwitch(boolean isSetMode, boolean openSound, HlSetSoundSwitchCallback hlSetSoundSwitchCallback) {
        if (!isLinked()) {
            hlSetSoundSwitchCallback.onFailed(NO_LINK);
            return;
        }
        this.hlSetSoundSwitchCallback = hlSetSoundSwitchCallback;
        String mode = isSetMode ? "1" : "0";
        String s = isSetMode && openSound ? "1" : "0";
        // All ten switches get the same value: a query sends 0 and ten 0s, setting sound on sends
        // 1 and ten 1s, setting it off sends 1 and ten 0s.
        bdbleHandler.checkYuyin(mode, s, s, s, s, s, s, s, s, s, s);
    }
    //endregion

    //region 消息发送
    /**
     * 发送短报文，返回是否已交给设备
     */
    public boolean sendCardMessage(CardMessageDto cardMessageDto) {
        // Handsets go through DradebexBusiness without checking the BLE flag. For BLE, true means
        // only that the handler took the message without throwing; the launch outcome arrives
        // later in onBeidouFkxxReceived.
        if (isHandset) {
            return DradebexBusiness.getInstance().sendCardMessage(cardMessageDto);
        }
        if (!isBleConnected) {
            return false;
        }
        try {
            bdbleHandler.sendCardMessage(cardMessageDto);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 界面已保存的消息，转成短报文发送，返回是否已交给设备
     */
    public boolean sendUserMessage(UserMessage userMessage) {
        // Converts through DradebexMethod and reports the same true or false as sendCardMessage.
        return sendCardMessage(DradebexMethod.getInstance().castUserMessageToCardMessageDto(userMessage));
    }

    public void sendBeidouMsg(MsgType msgType, String receiverPhone, Location location, String content,
                              HlSendMessageCallBack hlSendMessageCallBack) {
        // When unlinked both callback methods fire at once, the launch result as BLEDISCONNECTED
        // with 0, and nothing is saved.
        if (!isLinked()) {
            hlSendMessageCallBack.onSendCallBack(new SendMsgResult(false, NO_LINK));
            hlSendMessageCallBack.onLaunchResult(RdLaunchResult.BLEDISCONNECTED, 0);
            return;
        }
        UserMessage userMessage = new UserMessage();
        // Draws the next 16-bit id; a chat receipt finds this row again by it through
        // getOutUserMessageByMsgId.
        userMessage.setMsgId(MainApp.getAutoIncreaseMsgID());
        userMessage.setMsgType(msgType);
        userMessage.setChatTo(receiverPhone);
        userMessage.setContent(content);
        if (location != null) {
            userMessage.setLatitude(location.getLatitude());
            userMessage.setLongitude(location.getLongitude());
            userMessage.setAltitude(location.getAltitude());
            userMessage.setDirection(location.getBearing());
            userMessage.setSpeed(location.getSpeed());
            // The location flag is stored as the string true or false, not a boolean.
            userMessage.setSendLocation("true");
        } else {
            userMessage.setSendLocation("false");
        }
        userMessage.setSendTime(CommonMethod.CalendarToString(null, null));
        userMessage.setCreatedTime(CommonMethod.CalendarToString(null, null));
        userMessage.setAdmin(MainApp.getInstance().getUserphone());
        userMessage.setIoType(IOType.OUT);
        // Saved with QUEUE status and listed in recent chats before sending, so the row exists,
        // still QUEUE, even when the hand-off fails; feedback and receipts change the status
        // later.
        userMessage.setDataStatusType(DataStatusType.QUEUE);
        // From here on the object the DAO returns is the one sent and passed around.
        userMessage = UserMessageDao.getInstance().saveUserMessage(userMessage);
        MainApp.getInstance().updateRecentChatTable(userMessage);

        // Stored before sending so early feedback finds it; it is stored even when the hand-off
        // then fails.
        this.hlSendMessageCallBack = hlSendMessageCallBack;
        boolean sent = sendUserMessage(userMessage);
        // This first answer covers only the hand-off; onLaunchResult comes later from
        // onBeidouFkxxReceived.
        hlSendMessageCallBack.onSendCallBack(new SendMsgResult(sent, sent ? "已提交发送" : "发送失败"));
    }

    public void sendTobuluLogicMsg(MsgType msgType, String content, HlTobuluLogicCallBack hlTobuluLogicCallBack) {
        if (!isLinked()) {
            hlTobuluLogicCallBack.onFailed(NO_LINK);
            return;
        }
        // Nothing is stored for feedback, so this callback gets only the hand-off result.
        boolean sent = sendCardMessage(DradebexMethod.getInstance().castTobuluLogicToCardMessageDto(msgType, content));
        hlTobuluLogicCallBack.onSendCallBack(new SendMsgResult(sent, sent ? "已提交发送" : "发送失败"));
    }

    public void sendCustomMsg(String cardNumber, String content, HlSendCustomCallBack hlSendCustomCallBack) {
        // Both overloads build the DTO through DradebexMethod and share sendCustomCardMessage.
        sendCustomCardMessage(DradebexMethod.getInstance().castCustomToCardMessageDto(cardNumber, content), hlSendCustomCallBack);
    }

    public void sendCustomMsg(String cardNumber, byte[] content, HlSendCustomCallBack hlSendCustomCallBack) {
        sendCustomCardMessage(DradebexMethod.getInstance().castCustomToCardMessageDto(cardNumber, content), hlSendCustomCallBack);
    }

    // 发射结果由反馈信息(fkxx)回调
    private void sendCustomCardMessage(CardMessageDto cardMessageDto, HlSendCustomCallBack hlSendCustomCallBack) {
        // A failed hand-off reports NO_LINK even when a handler exception was the cause; the
        // callback is stored only after success, so the feedback answers it once.
        if (!sendCardMessage(cardMessageDto)) {
            hlSendCustomCallBack.onFailed(NO_LINK);
            return;
        }
        this.hlSendCustomCallBack = hlSendCustomCallBack;
    }
    //endregion

    //region 绑定
    /**
     * 通过北斗登录绑定，登录回执或发射失败时回调
     */
    public void sendBindRequestByBeidou(String userPhoneNumber, String password, HlBindByRdCallBack hlBindByRdCallBack) {
        // The card number comes from MainApp.userCardNumber, which stays empty until a card-info
        // reply arrives, so getCardInfo must have been answered first.
        CardMessageDto cardMessageDto = DradebexMethod.getInstance().castLoginToCardMessageDto(userPhoneNumber, password,
                MainApp.getInstance().userCardNumber);
        // Any hand-off failure, a handler exception included, is reported as BLEDISCONNECTED.
        if (!sendCardMessage(cardMessageDto)) {
            hlBindByRdCallBack.onFailed(RdLaunchResult.BLEDISCONNECTED);
            return;
        }
        this.hlBindByRdCallBack = hlBindByRdCallBack;
    }

    /**
     * 是否需要重新绑定：卡内用户与当前用户不同、卡内无用户(0)，或换了北斗卡
     */
    public boolean needRebind(String userPhoneNumber, String lastBindedPhoneNumber, String beidouCardNumber) {
        // userPhoneNumber and beidouCardNumber must be non-null. Example: user A, last bound A and
        // a saved card number equal to beidouCardNumber give false; a last-bound value of 0 or a
        // different card gives true.
        return !userPhoneNumber.equals(lastBindedPhoneNumber)
                || "0".equals(lastBindedPhoneNumber)
                || !beidouCardNumber.equals(MainApp.getInstance().getLastCardNumber());
    }

    public void getCheckCode(final String phoneNumber, final HlCommonNetCallback hlCommonNetCallback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The network call runs in doInBackground and its text goes to onPostExecute for
                // parsing.
                return HttpUtil.post("checkCode", "phone", phoneNumber);
            }

            @Override
            protected void onPostExecute(String s) {
                // errorCode "-1": no reply or an unreadable one; "1": the server refused.
                if (s == null) {
                    hlCommonNetCallback.onFailed("-1", "系统异常");
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(s);
                    // A missing or non-boolean result, or a missing message, throws JSONException
                    // and becomes the -1 case.
                    if (obj.getBoolean("result")) {
                        hlCommonNetCallback.onSuccess(obj.getString("message"));
                    } else {
                        hlCommonNetCallback.onFailed("1", obj.getString("message"));
                    }
                } catch (JSONException e) {
                    hlCommonNetCallback.onFailed("-1", "系统异常");
                }
            }
        }.execute((Void) null);
    }

    public void sendBindRequest(final String userPhoneNumber, final String smsCode, final String beidouCardNumber, final HlBindByNetCallBack hlBindByNetCallBack) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return HttpUtil.post("bind", "phone", userPhoneNumber, "code", smsCode, "card", beidouCardNumber);
            }

            @Override
            protected void onPostExecute(String s) {
                // errorCode "-1": no reply or an unreadable one; otherwise the server's status.
                if (s == null) {
                    hlBindByNetCallBack.onFailed("-1", "系统异常");
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(s);
                    // A missing status also throws and becomes -1; any status other than OK is
                    // passed on as the error code with the server's message.
                    if (!obj.getString("status").equals("OK")) {
                        hlBindByNetCallBack.onFailed(obj.getString("status"), obj.getString("message"));
                        return;
                    }
                    JSONObject result = obj.getJSONObject("result");
                    LoginReceiptDto loginReceiptDto = new LoginReceiptDto();
                    loginReceiptDto.setSuccess(true);
                    loginReceiptDto.setNetworkLogin(true);
                    loginReceiptDto.setMessage(obj.getString("message"));
                    // isNull is true for both JSON null and an absent key, so name and the SOS
                    // fields may be missing; serverCardNumber, balance, sosFreq and locationFreq
                    // are required, and a missing one fails the whole bind with -1.
                    loginReceiptDto.setName(result.isNull("name") ? null : result.getString("name"));
                    loginReceiptDto.setSosName1(result.isNull("sosName") ? null : result.getString("sosName"));
                    loginReceiptDto.setSosMob1(result.isNull("sosMob") ? null : result.getString("sosMob"));
                    loginReceiptDto.setServerCardNumber(result.getString("serverCardNumber"));
                    // The double balance is narrowed to float, the type the profile stores.
                    loginReceiptDto.setBalance((float) result.getDouble("balance"));
                    loginReceiptDto.setSosFreq(result.getInt("sosFreq"));
                    loginReceiptDto.setLocationFreq(result.getInt("locationFreq"));
                    hlBindByNetCallBack.onSuccess(loginReceiptDto);
                } catch (JSONException e) {
                    hlBindByNetCallBack.onFailed("-1", "系统异常");
                }
            }
        }.execute((Void) null);
    }
    //endregion

    //region 收到的北斗报文
    @Override
    public void onBeidouCardMessageReceived(CardMessageDto cardMessageDto) {
        // null means the message is in no format the SDK defines.
        DradebexDataType dataType = DradebexMethod.getInstance().getDradebexDataType(cardMessageDto);
        if (dataType == null) {
            // 非SDK自身的报文
            if (onCustomMessageReceiveListner != null) {
                onCustomMessageReceiveListner.onBeidouMsgReceive(cardMessageDto);
            }
            // Without a custom listener such messages are dropped.
            return;
        }
        switch (dataType) {
            case USERMESSAGE:
            case USERMESSAGE_UNREAD:
                // Both kinds go through receiveUserMessage; only USERMESSAGE_UNREAD counts toward
                // the offline download.
                receiveUserMessage(cardMessageDto, dataType == DradebexDataType.USERMESSAGE_UNREAD);
                break;
            case USERMESSAGE_RECEIPT: {
                ChatReceiptDto chatReceiptDto = DradebexMethod.getInstance().castCardMessageDtoToReceiptToChatReceiptDto(cardMessageDto);
                // The balance in every receipt is saved, even when no sent message matches.
                MainApp.getInstance().setBalance(chatReceiptDto.getBalance());
                UserMessage receipt = chatReceiptDto.getUserMessage();
                // Looked up among outgoing messages by msgId; with no match the receipt updates
                // nothing and no listener hears of it.
                UserMessage sent = UserMessageDao.getInstance().getOutUserMessageByMsgId(receipt.getMsgId());
                if (sent != null) {
                    sent.setDataStatusType(receipt.getDataStatusType());
                    UserMessageDao.getInstance().updateUserMessage(sent);
                    for (AgentListener agentListener : agentListeners) {
                        agentListener.onReceiveUserMessageReceipt(sent);
                    }
                }
                break;
            }
            case MASS_RECEIPT: {
                MassReceiptDto massReceiptDto = DradebexMethod.getInstance().castCardMessageDtoToMassResult(cardMessageDto);
                // The mass receipt's message is written back as given, without a lookup.
                if (massReceiptDto.getUserMessage() != null) {
                    UserMessageDao.getInstance().updateUserMessage(massReceiptDto.getUserMessage());
                    for (AgentListener agentListener : agentListeners) {
                        agentListener.onReceiveUserMessageReceipt(massReceiptDto.getUserMessage());
                    }
                }
                break;
            }
            case LOGIN_RECEIPT:
            case LOGINBYAUTH_RECEIPT: {
                LoginReceiptDto loginReceiptDto = dataType == DradebexDataType.LOGIN_RECEIPT
                        ? DradebexMethod.getInstance().castCardMessageDtoToLoginReceiptDto(cardMessageDto)
                        : DradebexMethod.getInstance().castCardMessageDtoToLoginByAuthReceiptDto(cardMessageDto);
                // Cleared before the call so the callback may start a new bind; listeners get the
                // receipt whether or not a bind was pending.
                if (hlBindByRdCallBack != null) {
                    HlBindByRdCallBack callBack = hlBindByRdCallBack;
                    hlBindByRdCallBack = null;
                    callBack.onSuccess(loginReceiptDto);
                }
                for (AgentListener agentListener : agentListeners) {
                    agentListener.onReceiveLoginreceipt(loginReceiptDto);
                }
                break;
            }
            case REGISTER_RECEIT: {
                // Only the success flag is filled in.
                LoginReceiptDto loginReceiptDto = new LoginReceiptDto();
                loginReceiptDto.setSuccess(DradebexMethod.getInstance().castCardMessageDtoToRegisterResult(cardMessageDto));
                for (AgentListener agentListener : agentListeners) {
                    agentListener.onReceiveRegisterreceipt(loginReceiptDto);
                }
                break;
            }
            case CHANGENAME_RECEIPT: {
                String newName = DradebexMethod.getInstance().castCardMessageDtoToChangeNameResult(cardMessageDto);
                for (AgentListener agentListener : agentListeners) {
                    agentListener.onReceiveChangeNameResult(newName);
                }
                break;
            }
            case CHANGESOS_RECEIPT: {
                boolean result = DradebexMethod.getInstance().castCardMessageDtoToChangeSosResult(cardMessageDto);
                for (AgentListener agentListener : agentListeners) {
                    agentListener.onReceiveChangeSOSResult(result);
                }
                break;
            }
            case SUGGESTION_RECEIPT: {
                boolean result = DradebexMethod.getInstance().castCardMessageDtoToSuggestionResult(cardMessageDto);
                for (AgentListener agentListener : agentListeners) {
                    agentListener.onReceivePostSuggestionResutl(result, result ? "提交成功" : "提交失败");
                }
                break;
            }
            case CHANGELOCATION_RECEIPT: {
                int freq = DradebexMethod.getInstance().castCardMessageDtoToLocationCommitResult(cardMessageDto);
                for (AgentListener agentListener : agentListeners) {
                    agentListener.onReceiveChangeLocationFreqResult(freq);
                }
                break;
            }
            case GETUNREADMESSAGE_RECEIPT:
                // 离线消息总数，供获取离线消息的倒计时显示
                DradebexBusiness.getInstance().offlineMsgTotal =
                        DradebexMethod.getInstance().castCardMessageDtoToGetUnReadResult(cardMessageDto).size();
                break;
            case TOBULU_LOGIC:
                // Without a listener these messages are dropped.
                if (onBeidouMessageReceiveListner != null) {
                    onBeidouMessageReceiveListner.onTobuluLogicReceived(
                            DradebexMethod.getInstance().castCardMessageDtoToTobuluLogicDto(cardMessageDto));
                }
                break;
            // Any other known type is ignored here.
            default:
                break;
        }
    }

    private void receiveUserMessage(CardMessageDto cardMessageDto, boolean unread) {
        UserMessage userMessage;
        try {
            // A parse failure logs the raw content and drops the message.
            userMessage = DradebexMethod.getInstance().castCardMessageDtoToUserMessage(cardMessageDto);
        } catch (Exception e) {
            Log.e(TAG, "用户消息解析失败：" + cardMessageDto.getContent(), e);
            return;
        }
        // 同一发送人同一报文id已保存过则不再处理
        if (UserMessageDao.getInstance().getInUserMessageByMsgId(userMessage.getMsgId(), userMessage.getChatTo()) != null) {
            return;
        }
        // Stored first so listeners receive the saved object, then its conversation row is
        // refreshed.
        userMessage = UserMessageDao.getInstance().saveUserMessage(userMessage);
        MainApp.getInstance().updateRecentChatTable(userMessage);
        if (unread) {
            DradebexBusiness business = DradebexBusiness.getInstance();
            // Example: with the count at 4 and offlineMsgTotal 5, the next unread message makes it
            // 5 and sets complete to true; this method only ever increments the count.
            business.offlineMsgGettedCount++;
            business.complete = business.offlineMsgGettedCount >= business.offlineMsgTotal;
        }
        // For unread messages each listener gets both calls, onReceiveUserMessage first.
        for (AgentListener agentListener : agentListeners) {
            agentListener.onReceiveUserMessage(userMessage);
            if (unread) {
                agentListener.onReceiveUnreadUserMessage(userMessage);
            }
        }
        if (onBeidouMessageReceiveListner != null) {
            onBeidouMessageReceiveListner.onMsgReceive(userMessage);
        }
    }

    /**
     * Either feedback format may match, tested in priority order: success, then FREQ, then the
     * restraint group (LOWPOWER is checked only on FkxxType21); anything else is FAILUNKNOWN.
     */
    private RdLaunchResult castFkxxToLaunchResult(CardFkxxDto cardFkxxDto) {
        FkxxType fkxxType = cardFkxxDto.getFkxxType();
        FkxxType21 fkxxType21 = cardFkxxDto.getFkxxType21();
        if (fkxxType == FkxxType.SUCCESS || fkxxType21 == FkxxType21.SUCCESS) {
            return RdLaunchResult.SUCCESS;
        }
        if (fkxxType == FkxxType.FREQ || fkxxType21 == FkxxType21.FREQ) {
            return RdLaunchResult.FREQ;
        }
        if (fkxxType == FkxxType.SENDRETAIN || fkxxType == FkxxType.ZDRETAIN || fkxxType21 == FkxxType21.SENDRETAIN
                || fkxxType21 == FkxxType21.ZDRETAIN || fkxxType21 == FkxxType21.LOWPOWER) {
            return RdLaunchResult.RESTRAIN;
        }
        return RdLaunchResult.FAILUNKNOWN;
    }

    @Override
    public void onBeidouFkxxReceived(CardFkxxDto cardFkxxDto) {
        // 最近一条排队中的发送消息按反馈更新状态
        UserMessage userMessage = DradebexMethod.getInstance().castCardFkxxDtoToReceiptToMappingUserMessage(cardFkxxDto);
        // null leaves the database unchanged, but the callbacks and listeners below still run.
        if (userMessage != null) {
            UserMessageDao.getInstance().updateUserMessage(userMessage);
        }
        RdLaunchResult launchResult = castFkxxToLaunchResult(cardFkxxDto);
        // Each pending callback is cleared before it is called so one feedback answers it once;
        // the second argument is always 0.
        if (hlSendMessageCallBack != null) {
            HlSendMessageCallBack callBack = hlSendMessageCallBack;
            hlSendMessageCallBack = null;
            callBack.onLaunchResult(launchResult, 0);
        }
        if (hlSendCustomCallBack != null) {
            HlSendCustomCallBack callBack = hlSendCustomCallBack;
            hlSendCustomCallBack = null;
            if (launchResult == RdLaunchResult.SUCCESS) {
                // The custom callback gets the result's text in both cases.
                callBack.onSuccess(launchResult.str());
            } else {
                callBack.onFailed(launchResult.str());
            }
        }
        // A bind fails only on a non-success launch; after a success it stays pending for the
        // login receipt.
        if (hlBindByRdCallBack != null && launchResult != RdLaunchResult.SUCCESS) {
            HlBindByRdCallBack callBack = hlBindByRdCallBack;
            hlBindByRdCallBack = null;
            callBack.onFailed(launchResult);
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onReceiveBeidouFkxx(cardFkxxDto);
        }
    }
    //endregion

    //region 连接状态
    @Override
    public void onConnectBleSuccess() {
        isBleConnected = true;
        MainApp.getInstance().isConnecting = false;
        MainApp.getInstance().bleOnline = true;
        // 盒子连上后启动心跳服务
        MainApp.getInstance().startService(new Intent(MainApp.getInstance(), DradebexService.class));
        // The connect callback is not cleared on success, so it also receives the later
        // disconnect; the 5-second timeout sees isBleConnected and stays quiet.
        if (hlConnectCallBack != null) {
            hlConnectCallBack.onConnectSuccess("连接成功");
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onBeidouConnectSuccess();
        }
    }

    @Override
    public void onDisConnectBleSuccess() {
        // isConnecting is left as is; only the link flags drop.
        isBleConnected = false;
        MainApp.getInstance().bleOnline = false;
        if (hlConnectCallBack != null) {
            HlConnectCallBack callBack = hlConnectCallBack;
            hlConnectCallBack = null;
            callBack.onDisconnect("连接已断开");
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onBeidouDisconnectSuccess();
        }
    }
    //endregion

    //region 设备应答
    @Override
    public void onBeidouCardInfoReceived(CardInfoDto cardInfoDto) {
        // These values feed later work: userCardNumber goes into the Beidou login, and sendFreq is
        // where startNewSentWaitSecTimer starts counting.
        MainApp.getInstance().userCardNumber = cardInfoDto.getCardNumber();
        MainApp.getInstance().cardType = cardInfoDto.getCardType();
        MainApp.getInstance().sendFreq = cardInfoDto.getSendFreq();
        if (hlGetCardInfoCallBack != null) {
            HlGetCardInfoCallBack callBack = hlGetCardInfoCallBack;
            hlGetCardInfoCallBack = null;
            callBack.onSuccess(cardInfoDto);
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onReceiveBeidouCardInfo(cardInfoDto);
        }
    }

    @Override
    public void onBeidouCardGlzkReceived(CardGlzkDto cardGlzkDto) {
        // Only MainApp is updated and nothing is broadcast; isBeidouSignCanSend reads these
        // levels.
        MainApp.getInstance().gl1 = cardGlzkDto.getBs1();
        MainApp.getInstance().gl2 = cardGlzkDto.getBs2();
        MainApp.getInstance().gl3 = cardGlzkDto.getBs3();
    }

    @Override
    public void onBeidouCardZdxxReceived(CardZdxxDto cardZdxxDto) {
        // Stored first so beamStatus is computed from this report's own levels.
        onBeidouCardGlzkReceived(cardZdxxDto.getCardGlzkDto());
        cardZdxxDto.setBeamStatus(MainApp.getInstance().isBeidouSignCanSend());
        if (hlGetMachineInfoCallBack != null) {
            HlGetMachineInfoCallBack callBack = hlGetMachineInfoCallBack;
            hlGetMachineInfoCallBack = null;
            callBack.onSuccess(cardZdxxDto);
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onReceiveBeidouZdxx(cardZdxxDto);
        }
    }

    @Override
    public void onBeidouVersionReceived(String version) {
        if (hlGetVersionCallBack != null) {
            HlGetVersionCallBack callBack = hlGetVersionCallBack;
            hlGetVersionCallBack = null;
            callBack.onSuccess(version);
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onReceiveBeidouVersion(version);
        }
    }

    @Override
    public void onBeidouUserIdReceived(String result) {
        if (hlSetUserIdCallBack != null) {
            HlSetUserIdCallBack callBack = hlSetUserIdCallBack;
            hlSetUserIdCallBack = null;
            callBack.onSuccess(result);
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onReceiveBeidouUserId(result);
        }
    }

    @Override
    public void onBeidouUserIdReceived2(boolean result) {
        // Unlike the string reply, this boolean one is not broadcast to agentListeners.
        if (hlSetUserIdCallBack != null) {
            HlSetUserIdCallBack callBack = hlSetUserIdCallBack;
            hlSetUserIdCallBack = null;
            if (result) {
                callBack.onSuccess(settingUserId);
            } else {
                callBack.onFailed("设置用户ID失败");
            }
        }
    }

    @Override
    public void onH3UseridAndServerNumberReceived(String userId, String number) {
        for (AgentListener agentListener : agentListeners) {
            agentListener.onH3UseridAndServerNumberReceived(userId, number);
        }
    }

    @Override
    public void onBeidouSjxxReceived(String time) {
        if (hlGetBeidouTimeCallBack != null) {
            HlGetBeidouTimeCallBack callBack = hlGetBeidouTimeCallBack;
            hlGetBeidouTimeCallBack = null;
            callBack.onSuccess(time);
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onReceiveBeidouSjxx(time);
        }
    }

    @Override
    public void onBeidouCardLocationReceived(CardLocationDto cardLocationDto) {
        // Location reports go only to the callback, which stays set, and never to agentListeners.
        if (hlGetLocationCallBack != null) {
            hlGetLocationCallBack.onGpsLocationGet(cardLocationDto);
        }
    }

    @Override
    public void onGpsSatelliteInfoReceived(GpsSatelliteDto gpsSatelliteDto) {
        if (hlGetLocationCallBack != null) {
            hlGetLocationCallBack.onGpsSatelliteInfoGet(gpsSatelliteDto);
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onGpsSatelliteInfoReceived(gpsSatelliteDto);
        }
    }

    @Override
    public void onTrailReceived(CardLocationDto cardLocationDto) {
        // Kept across points; a GJB reply in onYDIReceived clears it.
        if (hlGetTrailCallback != null) {
            hlGetTrailCallback.onTrailLocationGet(cardLocationDto);
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onTrailReceived(cardLocationDto);
        }
    }

    @Override
    public void onBeidouCatalogReceived(TrailCatalogDto catalogDto) {
        // Not cleared, since a catalog may arrive in several parts.
        if (hlGetTrailCatalogCallback != null) {
            hlGetTrailCatalogCallback.onTrailCatalogGet(catalogDto);
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onBeidouCatalogReceived(catalogDto);
        }
    }

    @Override
    public void onBeidouTrailQuantityReceived(TrailCacheDto cacheDto) {
        if (hlGetTrailCacheCallback != null) {
            HlGetTrailCacheCallback callBack = hlGetTrailCacheCallback;
            hlGetTrailCacheCallback = null;
            callBack.onTrailCacheGet(cacheDto);
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onBeidouTrailQuantityReceived(cacheDto);
        }
    }

    @Override
    public void onDeleteTrailReceived(boolean result) {
        // Shares answerClearTrail with a GJD reply, so whichever arrives first answers and the
        // other finds no callback.
        answerClearTrail(result);
    }

    private void answerClearTrail(boolean result) {
        if (hlClearTrailCallback != null) {
            HlClearTrailCallback callBack = hlClearTrailCallback;
            hlClearTrailCallback = null;
            if (result) {
                // Both outcomes use the GJD text, with a failure suffix on failure.
                callBack.onSuccess(YDIType.GJD.str());
            } else {
                callBack.onFailed(YDIType.GJD.str() + "失败");
            }
        }
    }

    @Override
    public void onYDIReceived(YDIType ydi, boolean result) {
        if (ydi == YDIType.GJD) {
            answerClearTrail(result);
        } else if (ydi == YDIType.GJB && hlGetTrailCallback != null) {
            // GJB ends a trail read started by getTrail; other YDI types only reach listeners.
            HlGetTrailCallback callBack = hlGetTrailCallback;
            hlGetTrailCallback = null;
            callBack.onTrailLocationReceivedOver(ydi.str());
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onYDIReceived(ydi, result);
        }
    }

    @Override
    public void onBeidouSetTrailParamsReceived(boolean result) {
        if (hlSetTrailParamsCallback != null) {
            HlSetTrailParamsCallback callBack = hlSetTrailParamsCallback;
            hlSetTrailParamsCallback = null;
            if (result) {
                callBack.onSuccess("设置轨迹参数成功");
            } else {
                callBack.onFailed("设置轨迹参数失败");
            }
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onBeidouSetTrailParamsReceived(result);
        }
    }

    @Override
    public void onBeidouLocationReceived2(boolean result) {
        if (hlSetLocationUploadParamsCallback != null) {
            HlSetLocationUploadParamsCallback callBack = hlSetLocationUploadParamsCallback;
            hlSetLocationUploadParamsCallback = null;
            if (result) {
                callBack.onSuccess("设置位置上报成功");
            } else {
                callBack.onFailed("设置位置上报失败");
            }
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onBeidouLocationReceived2(result);
        }
    }

    /**
     * 位置上报参数：查询的应答，二进制协议下也是设置的应答
     */
    @Override
    public void onBeidouLocationReceived(TrailParamsDto trailParamsDto) {
        // A pending get wins: if a get and a set both wait, the get is answered and the set waits
        // for the next report.
        if (hlGetLoactionUploadParamsCallback != null) {
            HlGetLoactionUploadParamsCallback callBack = hlGetLoactionUploadParamsCallback;
            hlGetLoactionUploadParamsCallback = null;
            callBack.onSuccess(String.valueOf(trailParamsDto.getLocationUploadFreq()), trailParamsDto.isLocationUploading());
        } else if (hlSetLocationUploadParamsCallback != null) {
            HlSetLocationUploadParamsCallback callBack = hlSetLocationUploadParamsCallback;
            hlSetLocationUploadParamsCallback = null;
            callBack.onSuccess("设置位置上报成功");
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onBeidouLocationUpLoadParamsReceived(trailParamsDto.getServerCardNumber(),
                    String.valueOf(trailParamsDto.getLocationUploadFreq()), trailParamsDto.isLocationUploading());
        }
    }

    @Override
    public void onBeidouStartUpLoadLocationReceived(boolean result) {
        // Start and stop upload results have no callback and only reach listeners.
        for (AgentListener agentListener : agentListeners) {
            agentListener.onBeidouStartUpLoadLocationResult(result);
        }
    }

    @Override
    public void onBeidouStopUpLoadLocationReceived(boolean result) {
        for (AgentListener agentListener : agentListeners) {
            agentListener.onBeidouStopUpLoadLocationResult(result);
        }
    }

    @Override
    public void onBeidouSetModuleReceived(boolean result) {
        if (hlRdStatusCallback != null) {
            HlRdStatusCallback callBack = hlRdStatusCallback;
            hlRdStatusCallback = null;
            if (result) {
                callBack.onSuccess(rdSetOpen);
            } else {
                callBack.onFailed("设置RD模块失败");
            }
        }
    }

    @Override
    public void onBeidouCheckModuleReceived(int rdssModule, int rnssModule, int bleModule) {
        // 依次为RDSS、RNSS、BLE模块的状态
        if (hlRdStatusCallback != null) {
            HlRdStatusCallback callBack = hlRdStatusCallback;
            hlRdStatusCallback = null;
            // Only the RDSS state is reported: 1 means open, any other value closed.
            callBack.onSuccess(rdssModule == 1);
        }
    }

    @Override
    public void onSoundSwitchReceived(boolean overallSwitch, boolean newMsgSwitch, boolean autoReadSwitch, boolean safeSwitch,
                                      boolean sosSwitch, boolean signalSwitch, boolean lowPowerSwitch, boolean powerOnCheckSwitch,
                                      boolean trailSwitch, boolean locationUploadSwitch) {
        // 第一项为提示音总开关
        if (hlSetSoundSwitchCallback != null) {
            HlSetSoundSwitchCallback callBack = hlSetSoundSwitchCallback;
            hlSetSoundSwitchCallback = null;
            // Only the overall switch decides the text; locationUploadSwitch is not passed on to
            // listeners.
            callBack.onSuccess(overallSwitch ? "提示音已开启" : "提示音已关闭");
        }
        for (AgentListener agentListener : agentListeners) {
            agentListener.onSoundSwitchReceived(overallSwitch, newMsgSwitch, autoReadSwitch, safeSwitch, sosSwitch, signalSwitch,
                    lowPowerSwitch, powerOnCheckSwitch, trailSwitch);
        }
    }

    /**
     * The reports from here to onH3LevelUpFeedBack have no pending callback and only fan out to
     * agentListeners.
     */
    @Override
    public void onBeidouStartEmSosReceived(boolean result) {
        for (AgentListener agentListener : agentListeners) {
            agentListener.onBeidouStartEmSosReceived(result);
        }
    }

    @Override
    public void onBeidouStopEmSosReceived(boolean result) {
        for (AgentListener agentListener : agentListeners) {
            agentListener.onBeidouStopEmSosReceived(result);
        }
    }

    @Override
    public void onTemperateAndPressureReceived(String temperateAndPressure) {
        for (AgentListener agentListener : agentListeners) {
            agentListener.onTemperateAndPressureReceived(temperateAndPressure);
        }
    }

    @Override
    public void onAnjianModeReceived(String anjianMode) {
        for (AgentListener agentListener : agentListeners) {
            agentListener.onAnjianModeReceived(anjianMode);
        }
    }

    @Override
    public void onSoundVolumeReceived(String sound) {
        for (AgentListener agentListener : agentListeners) {
            agentListener.onSoundVolumeReceived(sound);
        }
    }

    @Override
    public void onVibrationReceived(boolean vibration) {
        for (AgentListener agentListener : agentListeners) {
            agentListener.onVibrationReceived(vibration);
        }
    }

    @Override
    public void onH3LevelUpFeedBack(boolean result) {
        for (AgentListener agentListener : agentListeners) {
            agentListener.onH3LevelUpFeedBack(result);
        }
    }

    @Override
    public void onBeidouErrorReceived(String code, String message) {
        // Errors are only logged; no pending callback is failed by them.
        Log.e(TAG, code + "：" + message);
    }

    // 以下应答SDK不使用
    @Override
    public void onDeleteCacheMessageReceived(boolean result) {
    }

    @Override
    public void onBeidouLzReceived(String resultCode) {
    }

    @Override
    public void onBeidouBleSetResultReceived(boolean result) {
    }

    @Override
    public void onBeidouSOSReceived(String serverNumber, String freq) {
    }

    @Override
    public void onBeidouSOSReceived2(boolean result) {
    }

    @Override
    public void onBeidouOpenSosReceived(boolean result) {
    }

    @Override
    public void onBeidouCloseReceived(boolean result) {
    }

    @Override
    public void onBeidouCwxxReceived(String cwxx) {
    }

    @Override
    public void onBeidouParams1Received(String params) {
    }

    @Override
    public void onBeidouCacheQuantityReceived(String number) {
    }

    @Override
    public void onBleTestReceived(String result) {
    }
    //endregion
}
