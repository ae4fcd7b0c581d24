/*
 * Settings screen that shows the current user, card and device state held in the MainApp
 * singleton: name, phone, balance, card number, card type with its send interval, battery, three
 * signal bars, the message sync and location report intervals, the SOS contact and a busy/idle
 * status. The views bound in viewsInit are used by every later method, so they must be bound
 * before datasInit and showContents run. Each resume refills the views through showContents, which
 * then starts one shared background loop that re-polls sentWaitSec every second while a static
 * flag stays set. Beidou callbacks from the base class update battery, signal, card and time text
 * by posting view changes to the UI thread. Tapping the name or SOS row opens another screen by
 * intent action.
 */
package com.dradebex.hailiaosdk.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.beidou.DradebexHandler;
import com.dradebex.hailiaosdk.constant.ActionParams;
import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dto.CardInfoDto;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.CardZdxxDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.entity.UserMessage;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    // 具体信息
    ViewGroup layAboutus;
    ViewGroup layFeedback;
    ViewGroup laymessageSYNC;
    ViewGroup layLocationCommit;
    TextView tvid;
    TextView tvCardKind;
    TextView tvStatus;
    TextView tvUserName;
    TextView tvBalance;
    TextView tvPower;
    TextView tvName;
    TextView tvMessageSYNC;
    TextView tvSos;
    TextView tvLocationCommit;

    TextView tvTime;

    ImageView ivSignal1;
    ImageView ivSignal2;
    ImageView ivSignal3;

    private ScrollView scrollView;
    /**
     * Last battery text received from the device; showContents shows it on resume while the BLE
     * link is up, so the value stays after onReceiveBeidouZdxx has set it.
     */
    private String powerPercent = "正在读取";
    /**
     * Text shown in the battery field while the BLE link is down.
     */
    private String bleOfffline = "无";


    @Override
    protected int getLayoutId() {
        // Layout and widget ids are resolved by name at runtime through MResource rather than
        // through generated R constants.
        return MResource.getIdByName(getActivity(), "layout", "hi_fragment_setting");// 返回布局文件
    }

    @Override
    protected void viewsInit() {
        laymessageSYNC = (ViewGroup) rootView.findViewById(getWidgetById("setting_lay_messageSYNC"));
        layLocationCommit = (ViewGroup) rootView.findViewById(getWidgetById("setting_lay_locationCommit"));
        tvUserName = (TextView) rootView.findViewById(getWidgetById("setting_tv_username"));
        tvTime = (TextView) rootView.findViewById(getWidgetById("setting_tv_time"));

        tvid = (TextView) rootView.findViewById(getWidgetById("setting_tv_id"));
        tvCardKind = (TextView) rootView.findViewById(getWidgetById("setting_tv_cardkind"));
        tvStatus = (TextView) rootView.findViewById(getWidgetById("setting_tv_state"));
        tvBalance = (TextView) rootView.findViewById(getWidgetById("setting_tv_balance"));

        tvPower = (TextView) rootView.findViewById(getWidgetById("setting_textview_power"));
        ivSignal1 = (ImageView) rootView.findViewById(getWidgetById("setting_imageview_signal1"));
        ivSignal2 = (ImageView) rootView.findViewById(getWidgetById("setting_imageview_signal2"));
        ivSignal3 = (ImageView) rootView.findViewById(getWidgetById("setting_imageview_signal3"));

        tvName = (TextView) rootView.findViewById(getWidgetById("setting_textview_name"));
        tvMessageSYNC = (TextView) rootView.findViewById(getWidgetById("setting_textview_messageSYNC"));
        tvLocationCommit = (TextView) rootView.findViewById(getWidgetById("setting_textview_locationCommit"));
        tvSos = (TextView) rootView.findViewById(getWidgetById("setting_textview_sos"));

        scrollView = (ScrollView) rootView.findViewById(getWidgetById("setting_scrollview"));
    }

    @Override
    protected void datasInit() {
        MResource.getIdByName(getActivity(), "drawable", "signal_bad0");
        MResource.getIdByName(getActivity(), "drawable", "signal_good0");

        laymessageSYNC.setOnClickListener(this);
        layLocationCommit.setOnClickListener(this);

        // The listener only watches for drag moves; it does not consume the event.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果滑动就隐藏输入法
                if (event.getAction() == MotionEvent.ACTION_MOVE) {// 当手指移动时隐藏输入法
                    // 隐藏输入法
                    hideKeyboard();
                }
                // Returning false lets the ScrollView still receive the touch and scroll normally.
                return false;
            }
        });

        rootView.findViewById(getWidgetById("setting_layout_name")).setOnClickListener(this);
        rootView.findViewById(getWidgetById("setting_layout_sos")).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // 用户信息部分
        showContents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isRefreshing is static, so clearing it here stops the status loop started by any
        // instance; it exits at its next check, within about a second.
        isRefreshing = false;
    }

    @Override
    public void showContents() {

        // A null SOS name or user name shows "未设置" instead of an empty field.
        tvSos.setText(MainApp.getInstance().getSosName() == null ? "未设置" : MainApp.getInstance().getSosName());
        tvName.setText(MainApp.getInstance().getName() == null ? "未设置" : MainApp.getInstance().getName());
        tvUserName.setText(MainApp.getInstance().getUserphone());
        tvBalance.setText("¥" + String.valueOf(MainApp.getInstance().getBalance()));
        tvid.setText(MainApp.getInstance().userCardNumber);

        // When offline, the status gets the gray spinner color and "离线" and the battery shows
        // bleOfffline; when online the status text is left to the refresh loop and only the
        // battery is set here.
        if (!MainApp.getInstance().bleOnline) {
            tvStatus.setTextColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "spinner_text_color")));
            tvStatus.setText("离线");
            tvPower.setText(bleOfffline);
        } else {
            tvPower.setText(powerPercent);
        }

        // With a card type and sendFreq 60 this shows the type's str() followed by "(60s)"; with
        // no card type the field is cleared.
        tvCardKind.setText(MainApp.getInstance().cardType == null ? "" : MainApp.getInstance().cardType.str() + "(" + MainApp.getInstance().sendFreq + "s)");


        // Only when all three levels are below 4 is the bad set used; if any one is 4 or more, all
        // three bars use the good set. Each drawable id is the id of signal_bad0 or signal_good0
        // plus the level, so the numbered drawables must have consecutive ids. For example, levels
        // 2, 1 and 3 give the ids of signal_bad0 plus 2, plus 1 and plus 3.
        if (MainApp.getInstance().gl1 < 4 && MainApp.getInstance().gl2 < 4 && MainApp.getInstance().gl3 < 4) {
            ivSignal1.setImageResource(MResource.getIdByName(getActivity(), "drawable", "signal_bad0") + MainApp.getInstance().gl1);
            ivSignal2.setImageResource(MResource.getIdByName(getActivity(), "drawable", "signal_bad0") + MainApp.getInstance().gl2);
            ivSignal3.setImageResource(MResource.getIdByName(getActivity(), "drawable", "signal_bad0") + MainApp.getInstance().gl3);

        } else {
            ivSignal1.setImageResource(MResource.getIdByName(getActivity(), "drawable", "signal_good0") + MainApp.getInstance().gl1);
            ivSignal2.setImageResource(MResource.getIdByName(getActivity(), "drawable", "signal_good0") + MainApp.getInstance().gl2);
            ivSignal3.setImageResource(MResource.getIdByName(getActivity(), "drawable", "signal_good0") + MainApp.getInstance().gl3);
        }

        // The interval is in seconds: 300, 600, 900 and 1800 show 5, 10, 15 and 30 minutes, 0
        // means auto sync is off, and any other value shows "未选择".
        if (MainApp.getInstance().getGetUnreadMsgFreq() == 300) tvMessageSYNC.setText("5分钟");
        else if (MainApp.getInstance().getGetUnreadMsgFreq() == 600) tvMessageSYNC.setText("10分钟");
        else if (MainApp.getInstance().getGetUnreadMsgFreq() == 900) tvMessageSYNC.setText("15分钟");
        else if (MainApp.getInstance().getGetUnreadMsgFreq() == 1800) tvMessageSYNC.setText("30分钟");
        else if (MainApp.getInstance().getGetUnreadMsgFreq() == 0) tvMessageSYNC.setText("禁止自动同步消息");
        else tvMessageSYNC.setText("未选择");

        // Same seconds-to-label mapping as the message sync interval, where 0 means automatic
        // location reporting is off.
        if (MainApp.getInstance().getLocationCommitFreq() == 300) tvLocationCommit.setText("5分钟");
        else if (MainApp.getInstance().getLocationCommitFreq() == 600) tvLocationCommit.setText("10分钟");
        else if (MainApp.getInstance().getLocationCommitFreq() == 900) tvLocationCommit.setText("15分钟");
        else if (MainApp.getInstance().getLocationCommitFreq() == 1800) tvLocationCommit.setText("30分钟");
        else if (MainApp.getInstance().getLocationCommitFreq() == 0) tvLocationCommit.setText("关闭自动上报");
        else tvLocationCommit.setText("未选择");

        // Starts the status loop only if none is running and the BLE link is up, so repeated
        // resumes do not stack loops.
        refreshStatus();
    }

    @Override
    public void onReceiveUnreadUserMessage(UserMessage userMessage) {

    }

    @Override
    public void onReceiveUserMessageReceipt(UserMessage userMessage) {

    }

    @Override
    public void onReceiveBeidouZdxx(CardZdxxDto cardZdxxDto) {
        // Set on the callback thread before posting, so both the runnable and a later showContents
        // see it; a kWh value of 80 gives "80%".
        powerPercent = cardZdxxDto.getkWh() + "%";
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repeats the bar selection from showContents using the levels in MainApp; the DTO
                // supplies only the battery value.
                if (MainApp.getInstance().gl1 < 4 && MainApp.getInstance().gl2 < 4 && MainApp.getInstance().gl3 < 4) {
                    ivSignal1.setImageResource(MResource.getIdByName(getActivity(), "drawable", "signal_bad0") + MainApp.getInstance().gl1);
                    ivSignal2.setImageResource(MResource.getIdByName(getActivity(), "drawable", "signal_bad0") + MainApp.getInstance().gl2);
                    ivSignal3.setImageResource(MResource.getIdByName(getActivity(), "drawable", "signal_bad0") + MainApp.getInstance().gl3);
                } else {
                    ivSignal1.setImageResource(MResource.getIdByName(getActivity(), "drawable", "signal_good0") + MainApp.getInstance().gl1);
                    ivSignal2.setImageResource(MResource.getIdByName(getActivity(), "drawable", "signal_good0") + MainApp.getInstance().gl2);
                    ivSignal3.setImageResource(MResource.getIdByName(getActivity(), "drawable", "signal_good0") + MainApp.getInstance().gl3);
                }

                tvPower.setText(powerPercent);
            }
        });
    }

    @Override
    public void onReceiveBeidouCardInfo(CardInfoDto cardInfoDto) {
        // The DTO is not read; the card number and type come from the MainApp fields.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvid.setText(MainApp.getInstance().userCardNumber);
                // Same card type text as in showContents, for example the type's str() followed by
                // "(60s)".
                tvCardKind.setText(MainApp.getInstance().cardType == null ? "" : MainApp.getInstance().cardType.str() + "(" + MainApp.getInstance().sendFreq + "s)");

            }
        });
    }

    @Override
    public void onReceiveBeidouSjxx(String sjxx) {
        // sjxx must have at least 16 characters, since the first 16 are kept as the displayed time
        // and the first four of those are read as the year.
        super.onReceiveBeidouSjxx(sjxx);
        // 年份为2000表示时间尚未读取到

        String time = sjxx.substring(0, 16);
        String year = time.substring(0, 4);
        if (year.equals("2000")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvTime.setText("读取中");
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // time is effectively final, so the runnable can capture it.
                    tvTime.setText(time);
                }
            });
        }
    }

    @Override
    public void onBeidouStartUpLoadLocationResult(boolean result) {

    }

    @Override
    public void onBeidouStopUpLoadLocationResult(boolean result) {

    }

    @Override
    public void onBeidouLocationReceived2(boolean result) {

    }

    @Override
    public void onTrailReceived(CardLocationDto cardLocationDto) {

    }

    @Override
    public void onBeidouStartEmSosReceived(boolean result) {

    }

    @Override
    public void onBeidouStopEmSosReceived(boolean result) {

    }

    @Override
    public void onBeidouLocationUpLoadParamsReceived(String serverNumer, String freq, boolean isUpload) {

    }

    @Override
    public void onBeidouSetTrailParamsReceived(boolean result) {

    }

    @Override
    public void onBeidouTrailQuantityReceived(TrailCacheDto trailCacheDto) {

    }

    @Override
    public void onBeidouCatalogReceived(TrailCatalogDto trailCatalogDtoList) {

    }

    @Override
    public void onTemperateAndPressureReceived(String temperateAndPressure) {

    }

    @Override
    public void onAnjianModeReceived(String mode) {

    }

    @Override
    public void onSoundSwitchReceived(boolean soundSwitchOn, boolean newMsgOn, boolean aotuRead, boolean safe, boolean sos, boolean signal, boolean lowPower, boolean powerOnCheck, boolean trail) {

    }

    @Override
    public void onSoundVolumeReceived(String volume) {

    }

    @Override
    public void onVibrationReceived(boolean isOpen) {

    }

    @Override
    public void onH3LevelUpFeedBack(boolean success) {

    }

    @Override
    public void onH3UseridAndServerNumberReceived(String userId, String serverNumber) {

    }

    @Override
    public void onGpsSatelliteInfoReceived(GpsSatelliteDto gpsSatelliteDto) {

    }

    @Override
    public void onYDIReceived(YDIType ydiType, boolean success) {

    }

    /**
     * Static, so one flag covers every instance of this fragment, and volatile, so the background
     * loop sees changes made on the UI thread by onDestroy or the exit button.
     */
    private static volatile boolean isRefreshing = false;

    private void refreshStatus() {
        // The flag is set before the task starts, so a second call that arrives while the loop
        // runs does nothing. The task runs on the thread pool executor, so its endless loop does
        // not hold up AsyncTasks on the default serial executor.
        if (!isRefreshing && MainApp.getInstance().bleOnline) {
            isRefreshing = true;
            (new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... strings) {
                    // The loop has no other exit; it ends only when isRefreshing is cleared, and
                    // then doInBackground returns null.
                    while (isRefreshing) {
                        try {
                            // Both branches show "忙碌(n)" while sentWaitSec is above zero and "空闲"
                            // at zero. For example, 12 shows "忙碌(12)". The text re-reads the value
                            // when the UI runnable runs, so it can differ from sec. While the BLE link
                            // is down the "离线" that showContents set is left as it is.
                            int sec = MainApp.getInstance().sentWaitSec;
                            if (sec > 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This runnable may run after the link has dropped;
                                        // returning early keeps the "离线" text.
                                        if (!MainApp.getInstance().bleOnline) return;
                                        // The busy red is parsed from a fixed hex string on every
                                        // tick where sentWaitSec is above zero.
                                        int busyColor = Color.parseColor("#a63131");
                                        tvStatus.setTextColor(busyColor);
                                        tvStatus.setText(MainApp.getInstance().sentWaitSec == 0 ? "空闲" : "忙碌(" + String.valueOf(MainApp.getInstance().sentWaitSec) + ")");
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any exception is swallowed here, for example from
                                        // getResources once the fragment has detached, so a late
                                        // tick does not crash the UI thread.
                                        try {
                                            if (!MainApp.getInstance().bleOnline) return;
                                            // The idle color comes from the "free" color resource,
                                            // looked up by name.
                                            tvStatus.setTextColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "free")));
                                            tvStatus.setText(MainApp.getInstance().sentWaitSec == 0 ? "空闲" : "忙碌(" + String.valueOf(MainApp.getInstance().sentWaitSec) + ")");
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                            }

                        } catch (Exception ex) {
                            // Failures while posting, such as getActivity returning null after
                            // detach, are only logged, and the loop goes on polling.
                            ex.printStackTrace();
                        }

                        try {
                            // Sets the one-second poll period; an interrupt is logged and the loop
                            // continues.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String result) {

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is compared with ids resolved by name, because the views are found
        // that way in viewsInit.
        if (v.getId() == getWidgetById("setting_layout_sos")) {
            Intent intentsos = new Intent();
            intentsos.setAction(ActionParams.EDITSOSFRAGMENT);
            startActivity(intentsos);
        } else if (v.getId() == getWidgetById("setting_layout_name")) {
            Intent intentlogin = new Intent();
            // The name is entered on the login screen and stored from the bind receipt.
            intentlogin.setAction(ActionParams.LOGINFRAGMENT);
            startActivity(intentlogin);
        }
    }

    /**
     * Builds the exit dialog from a custom layout. Both buttons disconnect BLE after checksjsc(0):
     * one stops this screen's state and finishes the activity, the other hands off to
     * MainApp.exit.
     */
    private void loginOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // show() creates the dialog window first; its content is then replaced by the dialog_exit
        // layout, and the buttons can only be found after that setContentView.
        final AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();
        window.setContentView(MResource.getIdByName(getActivity(), "layout", "dialog_exit"));
        Button exit = (Button) dialog.findViewById(MResource.getIdByName(getActivity(), "id", "exitdialog_exit"));
        Button close = (Button) dialog.findViewById(MResource.getIdByName(getActivity(), "id", "exitdialog_close"));
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the status loop before disconnecting, so it stops posting status updates.
                isRefreshing = false;
                MainApp.getInstance().isRepeatConnecting = false;
                DradebexHandler.getInstance().checksjsc(0);
                DradebexHandler.getInstance().disConnectBle();
                DradebexHandler.getInstance().onDisConnectBleSuccess();
                // Marking the link offline makes any status runnable still queued return early
                // without changing the text.
                MainApp.getInstance().bleOnline = false;

                dialog.dismiss();
                // Dismissing before finish closes the dialog before its activity goes away.
                getActivity().finish();

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DradebexHandler.getInstance().checksjsc(0);
                DradebexHandler.getInstance().disConnectBle();
                dialog.dismiss();
                // This button does not clear isRefreshing or bleOnline itself; what else closes is
                // left to MainApp.exit.
                MainApp.getInstance().exit();

            }
        });
    }
}
