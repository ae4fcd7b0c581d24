/*
 * Runs as an Android service that reads fixes from GpsUtil and uploads them in three ways. An SOS
 * loop sends the newest buffered fix. A batch loop buffers fixes and hands them to sendTask, which
 * uploads them through DradebexBusiness with a server card and frequency. A socket loop sends one
 * JT808 position frame per second over TcpClient. The SOS and batch loops share the parallel
 * buffers locationArrayList and timeList, guarded by locking locationArrayList, and one isLocating
 * flag that runs and ends both. onCreate must run first, because it builds GpsUtil and the buffers
 * and publishes the instance that getInstance returns.
 */
package com.dradebex.hailiaosdk.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.beidou.DradebexBusiness;
import com.dradebex.hailiaosdk.constant.ActionParams;
import com.dradebex.hailiaosdk.socket.TcpClient;
import com.dradebex.hailiaosdk.thread.AsyncPool;
import com.dradebex.hailiaosdk.thread.ExecuteTask;
import com.dradebex.hailiaosdk.util.CalendarUtils;
import com.dradebex.hailiaosdk.util.GpsUtil;
import com.dradebex.hailiaosdk.util.DradebexMethod;
import com.dradebex.hailiaosdk.util.DebugLogs;
import com.dradebex.hailiaosdk.zhongdou.CmdGpsStream;
import com.dradebex.hailiaosdk.zhongdou.CmdPowerStream;
import com.dradebex.hailiaosdk.zhongdou.InstHead;
import com.dradebex.hailiaosdk.zhongdou.JT808;

import java.util.ArrayList;

/**
 * Description:定位上传
 */
public class LocationUploadService extends Service{



    private final String TAG = "LocationUploadService";
    /**
     * Loop condition of sostask, sendTask and uploadLocationTask. startSos and startUpload both
     * set it, and clearing it in either stopSos or stopUpload ends all three loops at their next
     * check.
     */
    private boolean isLocating = false;
    /**
     * Last fix read by whichever of sostask or uploadLocationTask ran most recently; both write
     * it.
     */
    private Location mlocation;
    private GpsUtil mgpsUtil;
    /**
     * 记录位置信息点
     */
    private ArrayList<Location> locationArrayList;

    /**
     * 记录每个位置信息点对应的时间戳
     */
    private ArrayList<String> timeList;

    /**
     * Set in onCreate, so it stays null until the service has been created.
     */
    private static LocationUploadService locationUploadService;
    //-------------------------------------------SOS start-----------------------------------------
    ExecuteTask sostask = new ExecuteTask() {

        // Each pass reads a fix and appends it with its timestamp under the buffer lock, or sleeps
        // 5 s when there is none. When MainApp's sentWaitSec is 0 and the buffer is not empty,
        // only the newest point is uploaded, and both buffers are cleared only if that succeeds;
        // otherwise they are kept and retried on the next pass. Every pass then sleeps 3 s, so a
        // pass takes about 3 s with a fix and about 8 s without one.
        @Override
        public Object onDo() {

            while (isLocating){
                mlocation = mgpsUtil.getLocation();
                if (mlocation != null) {
                    String time = CalendarUtils.getMsgTime();
                    synchronized (locationArrayList) {
                        locationArrayList.add(mlocation);
                        timeList.add(time);
                    }
                    DebugLogs.d(""+mlocation.getLatitude());
                    DebugLogs.d(time);


                }else {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (MainApp.getInstance().sentWaitSec==0){
                    synchronized (locationArrayList) {
                        if (locationArrayList.size()>=1){
                            if (uploadSos()){
                                locationArrayList.clear();
                                timeList.clear();
                            }
                        }
                    }

                }



                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


            return null;
        }
    };


    private void startSos(){
        // The flag must be true before the task is queued, or onDo would leave its loop at once.
        isLocating = true;
        AsyncPool.getInstance().addTask(sostask);
    }

    private void stopSos(){
        isLocating = false;
        AsyncPool.getInstance().removeTask(sostask);
    }
//-------------------------------------------SOS end-----------------------------------------------

//-------------------------------------------Location start--------------------------------------------
    ExecuteTask sendTask = new ExecuteTask() {

        // Retries uploadLocation every 3 s until it succeeds, then clears both buffers and exits.
        // If isLocating turns false first, it exits with the buffers left intact. Upload and clear
        // hold the buffers' lock, so a point the location loop appends waits for the next upload.
        @Override
        public Object onDo() {
            while (isLocating) {
                boolean result;
                synchronized (locationArrayList) {
                    result = uploadLocation();
                    if (result) {
                        locationArrayList.clear();
                        timeList.clear();
                    }
                }
                if (result) {
                    break;
                } else {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }
    };



    private boolean isWaitForReceipt =false;
            /**
             * The loop stops when isNetUploading is cleared, or when the network is found closed.
             * A closed network breaks out with isNetUploading still true, so openNetUpload returns
             * early until closeNetUpload has been called.
             */
            ExecuteTask socketSendTask = new ExecuteTask() {

                @Override
                public Object onDo() {
                    while (isNetUploading){

                        if (DradebexMethod.isOpenNetwork(LocationUploadService.this)){
                            if (!tcpClient.isConnected()) {
                                // Only connects on this pass; the position frame is sent on a
                                // later pass, after isConnected reports true, and onConnect sends
                                // its own frame first.
                                tcpClient.connect(remoteIp, remotePort);
                            }else {

                                Location location = mgpsUtil.getLocation();
                                String time = CalendarUtils.getMillionSecTime()+"0";
                                if (location!=null){
                                    CmdGpsStream cmdGpsStream = new CmdGpsStream(location.getLatitude(),location.getLongitude(),(int)location.getAltitude(),time,(int)location.getSpeed(),(int)location.getBearing());
                                    // The two-argument form of the header also takes the next
                                    // auto-increment message ID from MainApp, unlike the header
                                    // built in onConnect.
                                    InstHead headGPS = new InstHead(cmdGpsStream, uploadPhone, MainApp.getAutoIncreaseMsgID());
                                    JT808 jt = new JT808(headGPS,cmdGpsStream.GenerateInstructionBody());
                                    byte[] requestGPSStream = jt.GenerateInstructionStream();
                                    tcpClient.getTransceiver().sendMSG(requestGPSStream);
                                    isWaitForReceipt = true;

                                }
                            }

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }else {
                            // Leaving the loop here ends the task; it is not rescheduled by this
                            // loop.
                            tcpClient.disConnect();
                            break;
                        }
                    }
                    tcpClient.disConnect();
                    return null;
                }
            };

    private TcpClient tcpClient =new TcpClient(){
        /**
         * 当连接成功时回调此接口
         */
        @Override
        public void onConnect(){
            // The first frame sent on every connection, including reconnects made by
            // onConnectBreak, built with the current uploadPhone.
            CmdPowerStream cmdPowerStream = new CmdPowerStream();
            InstHead head = new InstHead(cmdPowerStream,uploadPhone);
            JT808 jt808 = new JT808(head,cmdPowerStream.GenerateInstructionBody());
            byte[] requestAuthStream = jt808.GenerateInstructionStream();
            tcpClient.getTransceiver().sendMSG(requestAuthStream);
            Log.e(TAG,"onConnect");
        }

        /**
         * 当连接断开时回调此接口
         */
        @Override
        public void onConnectBreak(){
            Log.e(TAG,"onConnectBreak");
            // Reconnects only while net upload is on and the network is open, so after
            // closeNetUpload a dropped link stays down.
            if (isNetUploading && DradebexMethod.isOpenNetwork(LocationUploadService.this)){
                tcpClient.connect(remoteIp,remotePort);
            }

        }

        /**
         * 当收到消息时回调此接口
         * @param msg 收到的消息
         */
        @Override
        public void onReceive(String msg){
            isWaitForReceipt = false;//如果收到报文则置false
            Log.e("onReceive:",msg);

        }

        /**
         * 当连接失败时回调此接口
         */
        @Override
        public void onConnectFalied(){
            Log.e(TAG,"onConnectFalied");

        }

        /**
         * 当消息发送成功时回调此接口
         * @param msg 发送的消息
         */
        @Override
        public void onSendSuccess(String msg){
            Log.e("onSendSuccess",msg);
        }
    };


    private void uploadLocationBySocket(){
        // With the network closed, nothing is sent. Otherwise it connects if needed and waits 3 s,
        // then sends one frame per buffered point, 3 s apart. The buffers are left as they are.
        if (DradebexMethod.isOpenNetwork(this)){
            if (!tcpClient.isConnected()) {
                tcpClient.connect(remoteIp, remotePort);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < locationArrayList.size(); i++) {
                Location location =locationArrayList.get(i);
                CmdGpsStream cmdGpsStream = new CmdGpsStream(location.getLatitude(),location.getLongitude(),(int)location.getAltitude(),timeList.get(i)+"7440",(int)location.getSpeed(),(int)location.getBearing());
                InstHead headGPS = new InstHead(cmdGpsStream, "10000000000", MainApp.getAutoIncreaseMsgID());
                JT808 jt = new JT808(headGPS,cmdGpsStream.GenerateInstructionBody());
                byte[] requestGPSStream = jt.GenerateInstructionStream();
                tcpClient.getTransceiver().sendMSG(requestGPSStream);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }


    }



    /**
     * 上传定位
     */
    ExecuteTask uploadLocationTask = new ExecuteTask() {
        @Override
        public Object onDo() {
            // Without a fix it polls every 500 ms. With one, it appends the fix under the lock and
            // paces the next read at uploadFreq/4 seconds plus 300 ms.
            while (isLocating){
                DebugLogs.d(CalendarUtils.getMsgTime());
                mlocation = mgpsUtil.getLocation();
                if (mlocation != null) {
                    String time = CalendarUtils.getMsgTime();

                    synchronized (locationArrayList) {
                        locationArrayList.add(mlocation);
                        timeList.add(time);
                    }

                    Log.d(TAG,""+mlocation.getLatitude());
                    Log.d(TAG,time);
                    Log.d(TAG,""+locationArrayList.size());
                    // Once 4 or more points are buffered, every new point removes sendTask from
                    // AsyncPool and adds it again; sendTask clears the buffers once an upload
                    // succeeds.
                    if (locationArrayList.size() >= 4){
                        boolean result = AsyncPool.getInstance().removeTask(sendTask);
                        Log.d(TAG,""+result);
                        AsyncPool.getInstance().addTask(sendTask);
                    }
                    try {
                        // Integer division: uploadFreq 60 gives 15*1000+300 = 15300 ms, and
                        // uploadFreq 3 gives 0+300 = 300 ms.
                        Thread.sleep(uploadFreq/4 * 1000+300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

            return null;
        }
    };

    /**
     * Returns at once while isLocating is true, which includes while SOS is running, since
     * startSos sets the same flag.
     */
    private synchronized void startUpload(){
        if (isLocating) {
            return;

        }

        isLocating = true;
        // Removing before adding keeps a second copy of uploadLocationTask from being queued by
        // repeated starts.
        AsyncPool.getInstance().removeTask(uploadLocationTask);
        AsyncPool.getInstance().addTask(uploadLocationTask);

    }

    private void stopUpload(){
        isLocating = false;
        AsyncPool.getInstance().removeTask(uploadLocationTask);
    }

    private boolean uploadLocation(){
        // Sends the whole buffers as they stand; sendTask calls this while holding the buffer lock
        // and clears the buffers only on true.
        return DradebexBusiness.getInstance().uploadLocation(locationArrayList, timeList,uploadFreq,serverCard);
    }

    private boolean uploadSos(){
        // Passes one-element subList views of the newest point and time, so the buffers must hold
        // at least one entry; sostask checks this under the lock first.
        return DradebexBusiness.getInstance().uploadSOS((locationArrayList.subList(locationArrayList.size()-1,locationArrayList.size())
        ),(timeList.subList(timeList.size()-1,timeList.size())));
    }

//-------------------------------------------Location end--------------------------------------------

    private  String serverCard = "0";
    /**
     * Read on every pass of uploadLocationTask, so a new value takes effect at the next sleep
     * without a restart.
     */
    private  int uploadFreq = 0;

    /**
     * 打开北斗上传定位
     */
    public void openBDUpload(String serverCardNumber, int freq){
        // The fields are set before startUpload, so a call made while uploads are already running
        // still updates the card and frequency used by the running loops.
        this.serverCard = serverCardNumber;
        this.uploadFreq = freq;
        startUpload();
    }

//----------------------------------------Net on/off----------------------------------------------------
    private  String remoteIp = "203.0.113.10";
    private  String uploadPhone = "10000000000";
    private  int remotePort = 7201;

    /**
     * Loop condition of socketSendTask, also read by onConnectBreak to decide whether to
     * reconnect.
     */
    private  boolean isNetUploading = false;


    /**
     * 打开网络上传定位
     */
    public void openNetUpload(String addressIP, int port,String phoneNumber){
        // A second call while net upload is on is ignored, including its new address, port and
        // phone.
        if (isNetUploading){
            return;
        }

        this.remoteIp = addressIP;
        this.remotePort = port;
        this.uploadPhone = phoneNumber;
        isNetUploading = true;
        AsyncPool.getInstance().removeTask(socketSendTask);
        AsyncPool.getInstance().addTask(socketSendTask);
    }


    /**
     * Clearing the flag makes socketSendTask leave its loop and disconnect on its next check.
     */
    public void closeNetUpload(){
        isNetUploading = false;
        AsyncPool.getInstance().removeTask(socketSendTask);
    }
    /**
     * True while either the SOS loop or the batch upload is running.
     */
    public boolean isLocating(){
        return isLocating;
    }

    /**
     * 关闭北斗上传定位
     */
    public void closeBDUpload(){
        stopUpload();
    }


    public static LocationUploadService getInstance() {
        return locationUploadService;
    }

    /**
     * Stops the service; Android then runs onDestroy, which ends the uploads and closes GPS.
     */
    public void stopService(){
        stopSelf();
    }

    public Location getLastGpsLocation(){
        // Reads GpsUtil directly rather than the buffer; it needs onCreate to have run, since
        // mgpsUtil is created there.
        return mgpsUtil.getLocation();
    }


    public LocationUploadService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // GpsUtil and both buffers must exist before any task is queued, since every loop reads
        // them without null checks.
        mgpsUtil = new GpsUtil(LocationUploadService.this);

        locationArrayList = new ArrayList<>();
        timeList = new ArrayList<>();
        locationUploadService = this;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // SOS starts only for the HANDSETSOS action; a null intent is ignored.
        if (intent != null && ActionParams.HANDSETSOS.equals(intent.getAction())) {
            startSos();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // All three loops are stopped before GPS is closed; socketSendTask then disconnects.
        stopSos();
        stopUpload();
        closeNetUpload();
        super.onDestroy();
        mgpsUtil.closeGPS();//关闭GPS

    }
}
