/*
 * Keeps a foreground service alive and runs a Beidou heartbeat. onCreate records the static
 * instance and starts a thread that calls DradebexHandler.checkZdxx every 3 s. Each call is
 * skipped while isLargeDataTransfering is set. isBeidouConnectNormal is both the loop condition
 * and the guard that stops a second heartbeat from starting. onStartCommand posts the foreground
 * notification, and onDestroy clears the flag so the loop exits.
 */
package com.dradebex.hailiaosdk.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dradebex.hailiaosdk.R;
import com.dradebex.hailiaosdk.beidou.DradebexHandler;

public class DradebexService extends Service {
    private final String TAG = "DradebexService";
    private static DradebexService mhailiaoService;

    /**
     * Returns null until onCreate has run.
     */
    public static DradebexService getInstance() {
        return mhailiaoService;
    }

    //北斗是否连接完成
    public volatile boolean isBeidouConnectNormal = false;

    //是否正在传输大数据
    public boolean isLargeDataTransfering = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mhailiaoService = DradebexService.this;
        startHeartBeat();
    }

    public void startHeartBeat() {
        // Prevents duplicate threads: while a heartbeat is running, further calls return here.
        if (isBeidouConnectNormal) {
            return;
        }

        isBeidouConnectNormal = true;
        // Reset so the first pass of a new heartbeat always sends the check.
        isLargeDataTransfering = false;
        new Thread () {
            @Override
            public void run() {
                while (isBeidouConnectNormal) {
                    try {

                        // While a large transfer is flagged, the check is skipped but the thread
                        // still sleeps, so polling resumes within 3 s after the flag clears.
                        if (!isLargeDataTransfering) {
                            DradebexHandler.getInstance().checkZdxx();
                        }
                        sleep(3000);
                    } catch (Exception e) {
                        // Any exception, including one from checkZdxx, ends the heartbeat by
                        // clearing the flag; a later startHeartBeat can then start a new thread.
                        isBeidouConnectNormal = false;
                        Log.d(TAG, "北斗心跳已停止");
                    }
                }
                Log.d(TAG, "北斗心跳已停止");
            }
        }.start();

    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private String channel_ID_001 = "channel_4396001";
    String groupId = "group_4396";
    NotificationChannelGroup group;
    private NotificationChannel channel;
    private NotificationManager notificationManager;
    private Notification noti;
    private Notification.Builder mBuilder;

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,notificationIntent,0);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(this);
        mBuilder.setContentTitle("IRIM海聊")
                .setContentText("海聊后台服务运行中")
                .setSmallIcon(R.drawable.logo)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX);
        noti = mBuilder.build();
        // On API 26 and later a notification needs a channel, so the group and channel are created
        // and the builder is built again with the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            group = new NotificationChannelGroup(groupId,  "海聊后台基本服务");
            notificationManager.createNotificationChannelGroup(group);
            channel = new NotificationChannel (channel_ID_001, "海聊后台基本服务", NotificationManager.IMPORTANCE_LOW);
            channel.setGroup(groupId);
            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(channel_ID_001);
            // rebuild so the notification carries the channel
            noti = mBuilder.build();
        }
        // The same id 12348 is used for notify and startForeground, so both refer to one
        // notification.
        notificationManager.notify(12348,noti);
        startForeground(12348,noti);
        // START_STICKY asks the system to recreate the service after it is killed; this method
        // then runs again, with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the heartbeat loop; the thread exits once its current sleep finishes.
        isBeidouConnectNormal = false;
    }
}
