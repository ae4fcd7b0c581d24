/*
 * Owns the serial link to the Beidou module. onCreate registers a receiver for permission-guarded
 * write requests and opens the port at 115200 baud. It starts ReadThread and queues the startup
 * IC-check and self-check writes. ReadThread copies each chunk it reads, hands a hex string of it
 * to DradebexHandler and rebroadcasts the raw bytes to permission holders. Other code can write
 * directly through getInstance().writeByteOut. mOutputStream, isOpen and isReadThreading are
 * shared by the main thread, the reader and a pool task. onDestroy unregisters, closes the
 * streams, clears the instance and broadcasts BD_SERVICE_CLOSE.
 */
package com.dradebex.hailiaosdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dradebex.hailiaosdk.R;
import com.dradebex.hailiaosdk.beidou.DradebexHandler;
import com.dradebex.hailiaosdk.thread.AsyncPool;
import com.dradebex.hailiaosdk.thread.ExecuteTask;
import com.dradebex.hailiaosdk.util.BdCommonMethod;
import com.dradebex.hailiaosdk.util.DebugLogs;
import com.dradebex.hailiaosdk.util.SendByteUtil;
import com.hwasmart.hwabd.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

public class BDService extends Service{
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private SerialPort mSerialPort;
    private static final String TAG = "BDService";
    /**
     * Becomes true only once the SerialPort constructor succeeds; the broadcast write paths ignore
     * requests while it is false.
     */
    private boolean isOpen = false;
    private ReceiveBroadcastReceiver mReceiveBroadcastReceiver;
    private static final String BD_SENDMESSAGE_ICJC = "com.dradebex.handsetsdk.service.BDService.BD_SENDMESSAGE_ICJC";
    /**
     * The reader sends this action and the receiver also filters for it, but onReceive has no
     * branch for it, so the service's own broadcasts are ignored.
     */
    private static final String BD_SENDMESSAGE_DEVELOPER = "com.dradebex.handsetsdk.service.BDService.BD_SENDMESSAGE_DEVELOPER";
    private static final String BD_SENDMESSAGE_SERVICEDEVELOPER = "com.dradebex.handsetsdk.service.BDService.BD_SENDMESSAGE_SERVICEDEVELOPER";
    /**
     * Sent from onDestroy without a permission, unlike the data broadcasts.
     */
    private static final String BD_SERVICE_CLOSE = "com.dradebex.handsetsdk.service.BDService.BD_SERVICE_CLOSE";
    // 写串口的广播须由持有此权限（同签名）的应用发出，读到的数据也只广播给持有者
    private static final String BD_PERMISSION = "com.dradebex.hailiaosdk.permission.BD_SERIALPORT";
    private ReadThread mReadThread;
    /**
     * Volatile because the main thread clears it in closeSerialPort while ReadThread reads it in
     * its loop condition.
     */
    private volatile boolean isReadThreading = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"BDService oncreat!");
        mReceiveBroadcastReceiver = new ReceiveBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BD_SENDMESSAGE_ICJC);
        mIntentFilter.addAction(BD_SENDMESSAGE_DEVELOPER);
        mIntentFilter.addAction(BD_SENDMESSAGE_SERVICEDEVELOPER);
        // Only senders holding BD_PERMISSION reach this receiver. The null handler means
        // onReceive, and so every broadcast write, runs on the main thread.
        registerReceiver(mReceiveBroadcastReceiver,mIntentFilter,BD_PERMISSION,null);
        openSerialPort();
        // Set after openSerialPort, so getInstance() still returns null while the port is being
        // opened.
        bdService = this;
    }

    private static BDService bdService;

    /**
     * Returns null before onCreate finishes and after onDestroy.
     */
    public static BDService getInstance(){
        return bdService;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the AsyncPool instead of the main thread. It waits 800 ms, then writes the IC-check
     * command and then the self-check command. If the first write throws, the second is skipped;
     * the error is printed and nothing is retried.
     */
    private void sendStartupChecks() {
        ExecuteTask executeTask = new ExecuteTask() {
            @Override
            public Object onDo() {
                try {
                    Thread.sleep(800);
                    mOutputStream.write(SendByteUtil.OUT_ICCHECK_ICJC);
                    Log.d(TAG,"发送IC检测___" + new String(SendByteUtil.OUT_ICCHECK_ICJC,"GB2312"));
                    mOutputStream.write(SendByteUtil.OUT_SYSTEM_XTZJ);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        AsyncPool.getInstance().addTask(executeTask);
    }

    private void openSerialPort() {
        try {
            // Baud rate 115200 with flags 0; the device path comes from SendByteUtil.
            mSerialPort = new SerialPort(new File(SendByteUtil.PATH_SERIALPORT_DEV), 115200, 0);
            isOpen = true;

            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();
            isReadThreading = true;
            mReadThread = new ReadThread();
            mReadThread.start();
            // The reader is already running when the startup commands go out, so their replies
            // arrive through ReadThread.
            sendStartupChecks();
        } catch (SecurityException e) {
            // Each open failure only shows a toast. The service keeps running; without a reader it
            // receives nothing, and without streams writeByteOut returns false.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_rootsecurity), Toast.LENGTH_SHORT).show();
        } catch (InvalidParameterException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_configuration), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_rootsecurity), Toast.LENGTH_SHORT).show();
        }catch (NullPointerException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
        }
    }
    private void closeSerialPort() {
        // Cleared before the streams close, so the read that fails because of the close is not
        // reported as an error by ReadThread.
        isReadThreading = false;
        if (mSerialPort != null) {
            try {
                mInputStream.close();
                mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            isOpen = false;
            mSerialPort = null;
        }
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            Log.i(TAG,"hwasmart _______________isReadThreading=" + isReadThreading);
            while (isReadThreading) {
                int read_len = 0;
                // A fresh 512-byte buffer is used on each pass, so a chunk already handed on is
                // never overwritten.
                byte[] buffer = new byte[512];
                try {
                    Log.i(TAG,"reading!");
                    // Blocks until data arrives. A return of -1 at end of stream fails the length
                    // check below and the loop reads again.
                    read_len = mInputStream.read(buffer);
                    Log.i(TAG,"hwasmart _______________read_len=" + read_len);
                    Log.i(TAG,"hwasmart _______________buffer=" +  new String(buffer));
                } catch (NullPointerException e){
                    Log.i(TAG,"SerialPort id close");
                }catch (IOException e) {
                    // 读线程没有Looper，提示交给主线程；服务关闭串口时的读取失败不提示。读取失败后结束读线程
                    if (isReadThreading) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_rootsecurity), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Any IOException ends the reader thread; after that no more serial data is
                    // read.
                    break;
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                // Only reads of 1 to 512 bytes are dispatched. For example, a 37-byte read is
                // copied into a 37-byte array, so trailing buffer bytes never reach listeners.
                if ((read_len <= 512) && (read_len > 0)) {
                    byte[] read_buffer = new byte[read_len];
                    for (int i = 0; i < read_len; i++) {
                        read_buffer[i] = buffer[i];
                    }
                    Intent sendBrointent = new Intent();
                    sendBrointent.setAction(BD_SENDMESSAGE_DEVELOPER);
                    sendBrointent.putExtra("buffer_developer", read_buffer);
                    try {
                        Log.d(TAG, "READ_BUFFER="+new String(read_buffer, "GB2312"));
                        // The handler receives the chunk as a hex string, while the broadcast
                        // below carries the raw bytes.
                        DradebexHandler.bdbleHandler.onMessageReceivered(BdCommonMethod.castBytesToHexString(read_buffer));//将其转换16进制
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Delivered only to receivers that hold BD_PERMISSION, under the extra
                    // "buffer_developer".
                    sendBroadcast(sendBrointent, BD_PERMISSION);

                }
            }
        }
    }

    private class ReceiveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resends the same IC-check and self-check pair that is written at startup.
            if (intent.getAction().equals(BD_SENDMESSAGE_ICJC)){
                try {
                    // While the port is not open the request is dropped silently; a toast appears
                    // only when the port is open but the stream is null.
                    if (isOpen) {
                        if (mOutputStream != null) {
                            mOutputStream.write(SendByteUtil.OUT_ICCHECK_ICJC);
                            mOutputStream.write(SendByteUtil.OUT_SYSTEM_XTZJ);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.serialportreadfailconnectagain), Toast.LENGTH_SHORT).show();
                        }
                    }
                }  catch (NullPointerException e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_rootsecurity), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals(BD_SENDMESSAGE_SERVICEDEVELOPER)) {
                Bundle  bundle_developer = intent.getExtras();
                // A broadcast with no extras is ignored.
                if (bundle_developer == null) {
                    return;
                }
                String service_developer = bundle_developer.getString("service_developer");
                // getBoolean defaults to false, so a request without "isString" takes the
                // SendByteUtil.stringTObyte path below.
                Boolean isString = bundle_developer.getBoolean("isString");
                if (isString){
                    try {
                        // Text payloads are sent as their GB2312 bytes.
                        byte[] byte_developer = service_developer.getBytes("GB2312");
                            if (isOpen) {
                                if (mOutputStream != null) {
                                    mOutputStream.write(byte_developer);
                                    Log.d(TAG,"isString串口写入：" +new String(byte_developer,"GB2312"));
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.serialportreadfailconnectagain), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_rootsecurity), Toast.LENGTH_SHORT).show();
                        }

                } else {
                    // Non-text payloads are converted by SendByteUtil.stringTObyte before writing;
                    // this conversion runs outside the try block.
                    byte[] byte_out = SendByteUtil.stringTObyte(service_developer);
                    try {
                        if (isOpen) {
                            if (mOutputStream != null) {
                                mOutputStream.write(byte_out);
                                Log.d(TAG,"串口写入：" +new String(byte_out,"GB2312"));
                            }else {
                                Toast.makeText(getApplicationContext(), getString(R.string.serialportreadfailconnectagain), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (NullPointerException e
                            ) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_rootsecurity), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops new write requests from arriving while the port is being
        // closed.
        if (mReceiveBroadcastReceiver != null){
            unregisterReceiver(mReceiveBroadcastReceiver);
        }
        closeSerialPort();
        bdService = null;
        Log.i(TAG,"串口关闭！");
        Intent sendBrointent = new Intent();
        sendBrointent.setAction(BD_SERVICE_CLOSE);
        // Listeners learn of the shutdown only after the streams are closed and getInstance()
        // already returns null.
        sendBroadcast(sendBrointent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Writes on the caller's thread. It returns false when the stream was never opened, when
     * content is null, or when the write throws, and true after a successful write. It does not
     * check isOpen.
     */
    public boolean writeByteOut(final byte[] content) {
        if (mOutputStream == null) {
            DebugLogs.e("串口未打开！");
            return false;
        }
        if (content == null) {
            DebugLogs.e("byte数组为空！");
            return false;
        }
        try {
            mOutputStream.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
