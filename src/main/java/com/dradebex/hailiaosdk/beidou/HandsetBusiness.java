/*
 * Powers up and connects the handset's built-in Beidou module, then sends raw protocol frames to
 * it through BDService. initHanset posts to the main thread and reads the power state from the
 * system setting beidou_power_on. If the module is off, it broadcasts a power-on intent and waits
 * on a pooled worker until the setting turns nonzero before calling init; if it is already on, it
 * calls init on a worker directly. init connects through DradebexHandler.connectL600 and starts
 * BDService and LocationUploadService only when that connect succeeds and no BDService instance
 * exists yet. The write helpers go through a cached BDService reference and do nothing while it is
 * null.
 */
package com.dradebex.hailiaosdk.beidou;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.dradebex.hailiaosdk.dto.CardMessageDto;
import com.dradebex.hailiaosdk.protocal.BdDevice40;
import com.dradebex.hailiaosdk.service.BDService;
import com.dradebex.hailiaosdk.service.LocationUploadService;
import com.dradebex.hailiaosdk.thread.AsyncPool;
import com.dradebex.hailiaosdk.thread.ExecuteTask;
import com.dradebex.hailiaosdk.thread.TaskListener;
import com.dradebex.hailiaosdk.util.BdCommonMethod;
import com.dradebex.hailiaosdk.util.DebugLogs;
import com.dradebex.hailiaosdk.util.SendByteUtil;

import java.util.Arrays;

/**
 * 类名：HandsetBusiness</br>
 * 描述：手持机业务处理</br>
 */
public class HandsetBusiness {
    private final String TAG = "HandsetBusiness";
    /**
     * Shared instance returned by getInstance; the constructor is public as well, so other
     * instances can also be created.
     */
    private static HandsetBusiness handsetBusiness;
    /**
     * Static and shared by all instances, refreshed by the constructor and by every getInstance
     * call; it is null whenever BDService has no instance.
     */
    private static BDService mbdService;

    public HandsetBusiness() {
        mbdService = BDService.getInstance();
    }

    public static HandsetBusiness getInstance(){
        if(handsetBusiness == null){
            handsetBusiness = new HandsetBusiness();
        }
        // Refreshed on every call rather than only the first, so the cache picks up a BDService
        // that was started after this object was created.
        mbdService=BDService.getInstance();
        return handsetBusiness;
    }

    public void initHanset(final Context context){
        Log.d(TAG,"initHanset");
        // Posting to the main looper lets initHanset return at once. The setting check and task
        // creation run later on the main thread, and the blocking work runs in the AsyncPool task.
        Handler handler= new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(!HandsetBusiness.getInstance().isRdOpen(context)){
                    ExecuteTask executeTask = new ExecuteTask(new TaskListener() {
                        @Override
                        public void onComplete(Object response) {
                            Boolean isOpen=(Boolean)response;
                            if(isOpen){
                                HandsetBusiness.getInstance().init(context);
                            }
                        }
                    }) {
                        @Override
                        public Object onDo() {
                            // Power-on is only requested by broadcast; its effect appears later in
                            // the beidou_power_on setting, which the loop below polls.
                            HandsetBusiness.getInstance().setRdStatus(context,true);
                            // 等待北斗模块上电完成
                            while(!HandsetBusiness.getInstance().isRdOpen(context));
                            // Reached only after the setting reads nonzero, so onComplete always
                            // receives true and goes on to init.
                            return true;
                        }
                    };
                    AsyncPool.getInstance().addTask(executeTask);
                }else{
                    ExecuteTask executeTask = new ExecuteTask() {
                        @Override
                        public Object onDo() {
                            HandsetBusiness.getInstance().init(context);
                            return null;
                        }
                    };
                    AsyncPool.getInstance().addTask(executeTask);
                }
            }
        });
    }

    private boolean init(Context context){
        Log.d(TAG,"init");
        // On failure no service is started and false is returned, but initHanset ignores this
        // value, so no caller learns of the failure.
        boolean isSuccess = DradebexHandler.getInstance().connectL600(context);
        if (isSuccess) {
            Log.d(TAG,"initHandset_success");
            // Services are started only when no BDService instance exists, so a repeated
            // successful connect does not start them again.
            if(BDService.getInstance() == null){
                Log.d(TAG,"initHandset_initBDService");
                context.startService(new Intent(context, BDService.class));
                context.startService(new Intent(context, LocationUploadService.class));
            }
            return true;
        } else {
            Log.d(TAG,"initHandset_failed");
            return false;
        }
    }

    public void stop(Context context){
            // Both services are stopped only if BDService has an instance, so
            // LocationUploadService is not stopped on its own when BDService is absent.
            if(BDService.getInstance() != null) {
            context.stopService(new Intent(context, BDService.class));
            context.stopService(new Intent(context, LocationUploadService.class));
        }
    }

    public void checkXTZJ(){
        // Acts as a silent no-op while no BDService reference is cached; each write helper below
        // carries the same guard.
        if(mbdService == null){
            return;
        }
        mbdService.writeByteOut(SendByteUtil.OUT_SYSTEM_XTZJ);
    }

    public void checkICXX(){
        if(mbdService == null){
            return;
        }
        mbdService.writeByteOut(SendByteUtil.OUT_ICCHECK_ICJC);
    }

    //获取北斗卡开启状态
    public boolean isRdOpen(Context mContext){
        // A missing setting reads as 0 and counts as off, and any nonzero value counts as on.
        int isopen = Settings.System.getInt(mContext.getContentResolver(),
                "beidou_power_on", 0);
        if (isopen == 0) {
            return false;
        } else {
            return true;
        }
    }

    //设置北斗上电状态
    public void setRdStatus(Context mContext,boolean open){
        Intent mIntent = new Intent();
        // The module is switched by a system broadcast whose onoff extra is on or off. This method
        // returns without waiting for the setting to change.
        mIntent.setAction("android.intent.action.bd_powerchange");
        if(open) {
            mIntent.putExtra("onoff", "on");
        }else {
            mIntent.putExtra("onoff", "off");
        }
        mContext.sendBroadcast(mIntent);
    }

    public void sendHEXMsg() {
        // Writes a fixed frame that SendByteUtil.stringTObyte converts from hex text to bytes; no
        // argument affects what is sent.
        String contentHEX = "245458535100230000004603B25900880000101117012219570903383E234900999932";
        if(mbdService == null){
            return;
        }
        mbdService.writeByteOut(SendByteUtil.stringTObyte(contentHEX));
    }

    public void sendHEXMsg(CardMessageDto cardMessageDto) {
        try {
            // The frame is built before the null check, so a conversion failure is still logged
            // when no service is cached. Any exception is printed and swallowed, so the caller
            // gets no sign that sending failed.
            String contentHex = BdDevice40.parseCardMessageDtoToHex(cardMessageDto);
            DebugLogs.d("测试发送", Arrays.toString(SendByteUtil.OUT_MESSAGE_TXSQ));
            DebugLogs.d("测试发送", BdCommonMethod.castBytesToHexString(SendByteUtil.OUT_MESSAGE_TXSQ));
            if(mbdService == null){
                return;
            }
            mbdService.writeByteOut(SendByteUtil.stringTObyte(contentHex));
            DebugLogs.d("测试发送", Arrays.toString(SendByteUtil.stringTObyte(contentHex)));
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
