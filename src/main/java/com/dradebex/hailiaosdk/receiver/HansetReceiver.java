/*
 * Runs an SOS flow whenever a broadcast arrives. A one-second delayed task initialises the handset
 * and starts LocationUploadService with the HANDSETSOS action, while a one-button dialog appears
 * at once. Confirming the dialog stops the handset and exits the app. The static isSOSing flag is
 * set when the dialog is shown and cleared on the first stop, so the stop steps run only once
 * until another SOS begins. Every AgentListener callback here has an empty body, so events passed
 * to this object cause no action.
 */
package com.dradebex.hailiaosdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dradebex.hailiaosdk.AgentListener;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.beidou.HandsetBusiness;
import com.dradebex.hailiaosdk.constant.ActionParams;
import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dto.CardFkxxDto;
import com.dradebex.hailiaosdk.dto.CardInfoDto;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.CardZdxxDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.LoginReceiptDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.service.LocationUploadService;
import com.dradebex.hailiaosdk.util.DialogUtil;

public class HansetReceiver extends BroadcastReceiver implements AgentListener{
    @Override
    public void onReceive(Context context, Intent intent) {
        // startSos only posts the delayed task and returns at once, so the dialog below appears
        // without waiting for handset setup.
        startSos(context);
        showSOSingDialog(context, "");
    }
    /**
     * 开始sos
     * @param context
     */
    private void startSos(final Context context){

        // A Handler built with no argument binds to the calling thread's looper; onReceive runs on
        // the main thread, so the runnable runs there after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from setup or the service start is printed and swallowed; the SOS
                // dialog stays on screen either way.
                try{
                    HandsetBusiness.getInstance().initHanset(context);
                    // The handset must be initialised before the service is started, and the
                    // service learns it is an SOS start from the HANDSETSOS action on the intent.
                    context.startService(new Intent(context, LocationUploadService.class).setAction(ActionParams.HANDSETSOS));
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, 1000);

    }
    /**
     * Static, so the value outlives this receiver instance and every HansetReceiver sees the same
     * flag.
     */
    private static boolean isSOSing = false;
    int sosSuccessCount = 0;
    private void showSOSingDialog(final Context context, String msg){
        // Set before the dialog exists, so a confirm finds it true unless an earlier stop has
        // already cleared it.
        isSOSing = true;
        DialogUtil.showOneChooseDialog(context, "正在SOS..." + msg, new DialogUtil.DialogCallBack() {
            @Override
            public void isConfirm(boolean flag) {
                // Only a confirm (flag true) stops anything. isSOSing is read when the button is
                // pressed, not when the dialog was built.
                if (flag)
                    stopSos(context, isSOSing);
            }
        });
    }
    /**
     * 停止sos
     * @param context
     * @param isSosingNow
     */
    private void stopSos(Context context,boolean isSosingNow) {
        // A repeated stop after the flag was cleared returns here, so the handset stop and the app
        // exit are not run twice.
        if (!isSosingNow){
            return;
        }
        isSOSing = false;
        HandsetBusiness.getInstance().stop(context);

        // The handset is stopped before the app exits, so the stop call still has a running app.
        MainApp.getInstance().exit();

    }

    @Override
    public void onReceiveUserMessage(UserMessage userMessage) {

    }

    @Override
    public void onReceiveUnreadUserMessage(UserMessage userMessage) {

    }

    @Override
    public void onReceiveUserMessageReceipt(UserMessage userMessage) {

    }

    @Override
    public void onReceiveLoginreceipt(LoginReceiptDto loginReceiptDto) {

    }

    @Override
    public void onReceiveRegisterreceipt(LoginReceiptDto loginReceiptDto) {

    }

    @Override
    public void onReceiveChangeNameResult(String name) {

    }

    @Override
    public void onReceiveChangeSOSResult(boolean isSuccess) {

    }

    @Override
    public void onBeidouDisconnectSuccess() {

    }

    @Override
    public void onBeidouConnectSuccess() {

    }

    @Override
    public void onAppUpdate() {

    }

    @Override
    public void onReceivePostSuggestionResutl(boolean isSuccess, String message) {

    }

    @Override
    public void onReceiveChangeLocationFreqResult(int freq) {

    }

    @Override
    public void onReceiveBeidouZdxx(CardZdxxDto cardZdxxDto) {

    }

    @Override
    public void onReceiveBeidouFkxx(CardFkxxDto cardFkxxDto) {

    }

    @Override
    public void onReceiveBeidouCardInfo(CardInfoDto cardInfoDto) {

    }

    @Override
    public void onReceiveBeidouUserId(String useridDh) {

    }

    @Override
    public void onReceiveBeidouSjxx(String sjxx) {

    }

    @Override
    public void onBeidouStartUpLoadLocationResult(boolean isSuccess) {

    }

    @Override
    public void onBeidouStopUpLoadLocationResult(boolean isSuccess) {

    }

    @Override
    public void onBeidouLocationReceived2(boolean isStart) {

    }

    @Override
    public void onTrailReceived(CardLocationDto cardLocation) {

    }

    @Override
    public void onBeidouStartEmSosReceived(boolean isSuccess) {

    }

    @Override
    public void onBeidouStopEmSosReceived(boolean isSuccess) {

    }

    @Override
    public void onBeidouLocationUpLoadParamsReceived(String serverNumber, String freq, boolean isUpload) {

    }

    @Override
    public void onBeidouSetTrailParamsReceived(boolean isSuccess) {

    }

    @Override
    public void onBeidouTrailQuantityReceived(TrailCacheDto trailCacheDto) {

    }

    @Override
    public void onBeidouCatalogReceived(TrailCatalogDto trailCatalogDto) {

    }

    @Override
    public void onTemperateAndPressureReceived(String temperateAndPressure) {

    }

    @Override
    public void onAnjianModeReceived(String anjianMode) {

    }

    @Override
    public void onSoundSwitchReceived(boolean soundSwitchOn, boolean newMsgOn, boolean aotuRead, boolean safe, boolean sos, boolean signal, boolean lowPower, boolean powerOnCheck, boolean trail) {

    }

    @Override
    public void onSoundVolumeReceived(String volumeValue) {

    }

    @Override
    public void onVibrationReceived(boolean isOpen) {

    }

    @Override
    public void onH3LevelUpFeedBack(boolean isSuccess) {

    }

    @Override
    public void onH3UseridAndServerNumberReceived(String useridDH, String serverNumber) {

    }

    @Override
    public void onGpsSatelliteInfoReceived(GpsSatelliteDto satelliteDto) {

    }

    @Override
    public void onYDIReceived(YDIType stateType, boolean isSuccess) {

    }

    @Override
    public void onReceiveBeidouVersion(String version) {

    }
}
