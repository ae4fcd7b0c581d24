/*
 * Composes and sends one outgoing message to a phone number. It validates the number and text, can
 * attach the phone's latest position, hands the message to DradebexHandler and then stores it.
 * Once the device is online, refreshCdStatus starts a background loop that polls MainApp every
 * second and posts updates to the send button for link state, signal quality and the post-send
 * countdown. Network and GPS listeners are registered in onResume and removed in onPause; they
 * feed lastestLocation through isBetterLocation. Device callbacks finish a send:
 * onReceiveBeidouFkxx starts the countdown and shows the waiting dialog, and
 * onReceiveUserMessageReceipt clears the input and closes that dialog.
 */
package com.dradebex.hailiaosdk.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.adapter.ChatAdapter;
import com.dradebex.hailiaosdk.beidou.DradebexHandler;
import com.dradebex.hailiaosdk.constant.ActionParams;
import com.dradebex.hailiaosdk.constant.BdSignalType;
import com.dradebex.hailiaosdk.constant.DataStatusType;
import com.dradebex.hailiaosdk.constant.IOType;
import com.dradebex.hailiaosdk.constant.MsgType;
import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dao.ContactDao;
import com.dradebex.hailiaosdk.dao.UserMessageDao;
import com.dradebex.hailiaosdk.dto.CardFkxxDto;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.CardZdxxDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.entity.Contact;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.util.CalculateUtil;
import com.dradebex.hailiaosdk.util.CommonMethod;
import com.dradebex.hailiaosdk.view.ConfigDialog;
import com.dradebex.hailiaosdk.view.TextProgressDialog;

/**
 * 编辑信息界面
 */
public class NewMessageFragment extends BaseFragment implements View.OnClickListener, ChatAdapter.ResendListener {
    /**
     * Message text. Its GBK byte length is checked against limitContentLenth, or against 14 bytes
     * less when a position is attached.
     */
    private EditText editTextMsg;

    /**
     * Created only so this fragment can be set as its resend listener in datasInit.
     */
    private ChatAdapter adapter;

    private Button buttonSend;

    private ImageButton buttonEditType;// 修改聊天类型，选择信息渠道

    private RelativeLayout choiceLayout; // 软键盘弹出时显示的布局

    private LinearLayout chatLayout; // 聊天大布局（用于检测软键盘弹出，控制choiceLayout显示）

    private TextView textViewCount; // 输入框提示

    /**
     * 自动获取位置
     */
    private CheckBox checkBoxLocation = null;

    private UserMessage userMessage;
    /**
     * Set by sendTextMessage to the stored contact for the entered number, either looked up or
     * newly saved.
     */
    private Contact contact;

    private EditText toCardNumberEditText;
    private CalculateUtil calculateUtil;

    /**
     * Written on the main thread (set in refreshCdStatus, cleared in onDestroy) and read by the
     * background loop, so it is volatile so the loop sees the stop request.
     */
    private volatile boolean isRefreshing = false;

    /**
     * Chat channel for the next message. It starts as MSG_TOBD in datasInit and is cycled by
     * buttonEditType in onClick.
     */
    private MsgType msgType;

    /**
     * Limit in GBK bytes, not characters: ASCII takes 1 byte and a Chinese character takes 2, so
     * 62 bytes hold 31 Chinese characters. Attaching a position lowers the limit to 48.
     */
    private final int limitContentLenth = 62;//最大发送字节数

    /**
     * Best fix so far from either listener. It is null until the first fix arrives, and
     * sendTextMessage reads it when the location box is checked.
     */
    private Location lastestLocation = null;

    /**
     * Shown while waiting for a first fix after the location box is checked. It is closed by the
     * first fix, the back key or the 20 second timeout.
     */
    private TextProgressDialog waitLocation;

    /**
     * Shown by onReceiveBeidouFkxx and closed by onReceiveUserMessageReceipt, by the back key or
     * by the 20 second timeout set up in sendUserMessage.
     */
    private TextProgressDialog waitSendDialog;

    private PowerManager.WakeLock myWakeLock;//定义WakeLock对象

    boolean fromContactActivity = false;    //用于判断是否是联系人界面跳转过来的

    /**
     * toCardNumber is kept in a field so onReceiveUserMessageReceipt can later store it as
     * MainApp.newChatTo.
     */
    private String toCardNumber, toContent;

    /**
     * What code for getLocationSuccessHandler, sent by MyLocationListner each time it accepts a
     * new fix.
     */
    public static final int LOCATION_GET = 0;

    /**
     * Built without a Looper, so it handles messages on the thread that constructs the fragment.
     * That lets location callbacks update the checkbox label through it.
     */
    Handler getLocationSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCATION_GET:
                    // Labels the checkbox with longitude after E and latitude after N, each
                    // converted to sexagesimal by CommonMethod.
                    checkBoxLocation.setText("\u4f4d\u7f6e(E"
                            + CommonMethod.convertToSexagesimal(lastestLocation.getLongitude())
                            + ",N"
                            + CommonMethod.convertToSexagesimal(lastestLocation.getLatitude())
                            + ")");
                    if (waitLocation.isShowing()) {
                        waitLocation.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Obtained in datasInit and used from onResume and onPause, so datasInit must run before the
     * fragment resumes.
     */
    private LocationManager locationManager;

    @Override
    protected int getLayoutId() {
        // Resolves the layout by resource name at run time through MResource instead of a
        // generated R constant.
        return MResource.getIdByName(getActivity(), "layout", "hi_fragment_newmessage");
    }

    @Override
    protected void viewsInit() {
        toCardNumberEditText = (EditText) rootView.findViewById(getWidgetById("rdmessage_edittext_toCardNumber"));
        rootView.findViewById(getWidgetById("layout_contact")).setOnClickListener(this);
        editTextMsg = (EditText) rootView.findViewById(getWidgetById("chat_edittext_msg"));

        chatLayout = (LinearLayout) rootView.findViewById(getWidgetById("chat_lay_root"));
        // Both dialogs are created here, before datasInit attaches their key listeners.
        waitLocation = new TextProgressDialog(getActivity());
        waitSendDialog = new TextProgressDialog(getActivity());
        waitSendDialog.setTextView("\u7b49\u5f85\u9001\u8fbe...");
        waitLocation.setTextView("\u6b63\u5728\u83b7\u53d6\u624b\u673a\u4f4d\u7f6e...");
        adapter = new ChatAdapter(getActivity());
        buttonSend = (Button) rootView.findViewById(getWidgetById("chat_button_send"));
        buttonEditType = (ImageButton) rootView.findViewById(getWidgetById("chat_imagebutton_edittype"));
        choiceLayout = (RelativeLayout) rootView.findViewById(getWidgetById("chat_lay_Send"));
        textViewCount = (TextView) rootView.findViewById(getWidgetById("chat_textview_count"));
        checkBoxLocation = (CheckBox) rootView.findViewById(getWidgetById("chat_button_location"));
    }

    @Override
    protected void datasInit() {
        msgType = MsgType.MSG_TOBD;

        calculateUtil = new CalculateUtil();

        // Binds the counter label to the editor with the full 62-byte limit. Later calls with
        // limitContentLenth - 14 rebind it with the lower limit used when a position is attached.
        calculateUtil.updateParams(textViewCount, limitContentLenth, editTextMsg);

        // Number entry uses the phone keypad, since phoneValid later requires a mobile number.
        toCardNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);

        adapter.setResendListener(this);

        buttonEditType.setOnClickListener(this);

        buttonSend.setOnClickListener(this);

        rootView.findViewById(getWidgetById("layout_contact")).setOnClickListener(this);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Fires on every layout pass, and the keyboard opening or closing causes one.
        chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // 当键盘弹出隐藏的时候会 调用此方法。
            @Override
            public void onGlobalLayout() {
                // Root height minus chat layout height is the space taken by other views, chiefly
                // the soft keyboard. For example, a 1920 px root and a 1100 px chat layout give
                // 820, so choiceLayout is shown.
                final int heigt = chatLayout.getRootView().getHeight() - chatLayout.getHeight();
                // 100 px is the threshold below which the gap is treated as having no keyboard.
                if (heigt > 100) {
                    choiceLayout.setVisibility(View.VISIBLE);
                } else {
                    choiceLayout.setVisibility(View.GONE);
                }
            }
        });

        checkBoxLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Unchecking the box inside this listener calls the listener again with the box
                // unchecked, and that pass restores the full limit.
                if (checkBoxLocation.isChecked()) {
                    //检测GPS是否可用
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // With GPS off and no fix yet, the box cannot stay checked. The nested
                        // call unchecks it and keeps the full 62-byte limit.
                        if (lastestLocation == null) {
                            checkBoxLocation.setChecked(false);
                        } else {
                            // An earlier fix (for example from the network provider) still lets
                            // the position be attached, so the text limit drops by 14 bytes.
                            calculateUtil.updateParams(textViewCount, limitContentLenth - 14, editTextMsg);
                        }

                        // The offer to open location settings is shown whenever GPS is off,
                        // whether or not the box stayed checked.
                        final ConfigDialog configDialog = new ConfigDialog(getActivity(), "\u662f\u5426\u5f00\u542fGPS\u7cbe\u51c6\u5b9a\u4f4d", "\u53d6\u6d88", "\u786e\u5b9a");
                        configDialog.show();
                        configDialog.button_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0);
                                configDialog.dismiss();
                            }
                        });
                        configDialog.button_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                configDialog.dismiss();
                            }
                        });
                        // Returns early so the checked branch does nothing more after the dialog
                        // is set up.
                        return;
                    } else {
                        // With GPS on but no fix yet, the limit is lowered at once and the wait
                        // dialog stays up until a listener delivers a fix.
                        if (lastestLocation == null) {
                            waitLocation.show();
                            calculateUtil.updateParams(textViewCount, limitContentLenth - 14, editTextMsg);
                            // After 20 s, a wait dialog that is still showing means no fix came.
                            // The box is unchecked, the full limit is restored and a timeout
                            // message is shown.
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (waitLocation.isShowing()) {
                                        checkBoxLocation.setChecked(false);
                                        waitLocation.cancel();
                                        calculateUtil.updateParams(textViewCount, limitContentLenth, editTextMsg);
                                        // Runs the message on the activity's UI thread, because
                                        // the delayed task might not run there.
                                        getActivity().runOnUiThread(new Runnable() {//must run in mainUi thread
                                            @Override
                                            public void run() {
                                                showMsg("\u5b9a\u4f4d\u8d85\u65f6");
                                            }
                                        });
                                    }
                                }
                            }, 20000);
                            return;
                        }

                        // A fix already exists, so only the lower limit is needed.
                        calculateUtil.updateParams(textViewCount, limitContentLenth - 14, editTextMsg);
                        return;
                    }
                } else {
                    // Unchecked: the full 62-byte limit comes back.
                    calculateUtil.updateParams(textViewCount, limitContentLenth, editTextMsg);
                }
            }
        });

        // Returns true for every key, so the dialog consumes all keys. Only back key release
        // unchecks the box and closes the dialog.
        waitLocation.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    checkBoxLocation.setChecked(false);
                    waitLocation.dismiss();
                }
                return true;
            }
        });

        // Same key handling, but back only closes the dialog. The send in progress and its timeout
        // task stay in place.
        waitSendDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    waitSendDialog.dismiss();
                }
                return true;
            }
        });
    }

    @Override
    public void showContents() {
        // Calling this again is harmless: refreshCdStatus returns at once while its loop is
        // already running.
        refreshCdStatus();
    }

    @Override
    public void onResume() {
        super.onResume();

        //初始化位置监听事件
        initLocation();
        //检测定位源是否可用
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Minimum time of one minute and minimum distance of 5 metres between updates. Each
            // provider is registered only if it is enabled when the fragment resumes.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, ONE_MINUTE, 5, networkListner);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, ONE_MINUTE, 5, gpsListner);
        }

        // Refills the number field on each resume with the last number that got a receipt, as
        // stored by onReceiveUserMessageReceipt.
        toCardNumberEditText.setText(MainApp.getInstance().newChatTo);
    }

    @Override
    public void onClick(View v) {
        // Each listener is registered only on the views compared here, so the separate if checks
        // act as a dispatch.
        if (v.getId() == buttonSend.getId()) {
            sendTextMessage();
        }
        if (v.getId() == getWidgetById("layout_contact")) {
            Intent intent = new Intent();
            intent.setAction(ActionParams.IMPORTCONTACTFRAGMENT);
            startActivity(intent);
        }
        // Each tap moves one step in the cycle MSG_TOBD, MSG_TOSMS, MSG_TOMOB, back to MSG_TOBD.
        // It also updates the toast, the input hint and the button icon to match the new mode.
        if (v.getId() == buttonEditType.getId()) {
            // 北斗、短信与微信之间的切换
            if (msgType == MsgType.MSG_TOMOB) {
                msgType = MsgType.MSG_TOBD;
                MainApp.getInstance().showMsg("\u5f53\u524d\u6a21\u5f0f\u4e3a\u53d1\u9001\u4fe1\u606f\u81f3\u5bf9\u65b9\u6d77\u804a\u76d2\u5b50");
                editTextMsg.setHint("\u53d1\u9001\u4fe1\u606f\u81f3\u5bf9\u65b9\u6d77\u804a\u76d2\u5b50");
                buttonEditType.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "icon_beidou"));
            } else if (msgType == MsgType.MSG_TOBD) {
                msgType = MsgType.MSG_TOSMS;
                MainApp.getInstance().showMsg("\u5f53\u524d\u6a21\u5f0f\u4e3a\u53d1\u9001\u4fe1\u606f\u81f3\u5bf9\u65b9\u624b\u673a\u77ed\u4fe1");
                editTextMsg.setHint("\u53d1\u9001\u4fe1\u606f\u81f3\u5bf9\u65b9\u624b\u673a\u77ed\u4fe1");
                buttonEditType.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "icon_sms"));
            } else if (msgType == MsgType.MSG_TOSMS) {
                msgType = MsgType.MSG_TOMOB;
                MainApp.getInstance().showMsg("\u5f53\u524d\u6a21\u5f0f\u4e3a\u53d1\u9001\u4fe1\u606f\u81f3\u5bf9\u65b9\u5fae\u4fe1");
                editTextMsg.setHint("\u53d1\u9001\u4fe1\u606f\u81f3\u5bf9\u65b9\u5fae\u4fe1");
                buttonEditType.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "icon_wechat"));
            }
        }
    }

    private LocationListener gpsListner = null;

    private LocationListener networkListner = null;

    @Override
    public void resend(long msgId, int index) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed here, as onResume requests updates for new listeners each time.
        locationManager.removeUpdates(gpsListner);
        locationManager.removeUpdates(networkListner);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the refresh loop at its next check, within about one second. Later calls to
        // refreshCdStatus can then start it again.
        isRefreshing = false;
    }

    // 通过异步线程定时刷新发送按钮状态
    private void refreshCdStatus() {

        // Stops a second loop from starting when showContents and onReceiveBeidouZdxx both call
        // this.
        if (isRefreshing) {
            return;
        }

        // 检测到终端不在线，发送按钮不可用。

        if (!MainApp.getInstance().bleOnline) {
            // Offline returns before isRefreshing is set, so no loop starts. The next showContents
            // or onReceiveBeidouZdxx call tries again.
            buttonSend.setText("\u79bb\u7ebf");
            buttonSend.setEnabled(false);
            return;
        }
        // Shows the remaining countdown at once, before the loop's first tick.
        if (MainApp.getInstance().sentWaitSec > 0) {
            buttonSend.setEnabled(false);
            buttonSend.setText(String.valueOf(MainApp.getInstance().sentWaitSec));
        }
        isRefreshing = true;

        // Runs on the thread pool executor, so this endless loop does not hold up the serial
        // AsyncTask executor. onPostExecute is empty because the loop only ever ends through
        // isRefreshing.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                while (isRefreshing) {
                    // The background thread only posts work. Widget changes run wherever
                    // delayHandler delivers them.
                    delayHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception during the update, such as getResources failing after
                            // the fragment detaches, is dropped so later ticks go on.
                            try {
                                // A lost link shows the offline label, as before the loop. A bad
                                // signal takes priority over the cool-down. Otherwise the button
                                // is disabled only while sentWaitSec > 0.
                                if (!MainApp.getInstance().bleOnline) {
                                    buttonSend.setText("\u79bb\u7ebf");
                                    buttonSend.setEnabled(false);
                                } else if (MainApp.getInstance().isBeidouSignCanSend() == BdSignalType.BDSIGNAL_BAD) {
                                    buttonSend.setText("\u4fe1\u53f7\u5f31");
                                    buttonSend.setTextColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "black")));
                                    buttonSend.setEnabled(false);
                                } else {
                                    buttonSend.setTextColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "title_color")));
                                    // Read once for the check. The label below reads sentWaitSec
                                    // again, so it can show a value one tick newer.
                                    int sec = MainApp.getInstance().sentWaitSec;
                                    if (sec > 0) {
                                        buttonSend.setTextColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "black")));
                                        buttonSend.setEnabled(false);
                                        buttonSend.setText(String.valueOf(MainApp.getInstance().sentWaitSec));
                                    } else {
                                        buttonSend.setTextColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "title_color")));
                                        try {
                                            buttonSend.setText("\u53d1\u9001");
                                            buttonSend.setEnabled(true);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    try {
                        // About one tick per second. An interrupt is logged and the loop goes on.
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
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the stored contact for this phone if one exists. Otherwise it saves a new contact
     * with an empty name, the current user as admin and MainApp's country code, and returns what
     * saveUserContact returns.
     */
    public Contact getNewContact(String phone) {
        Contact newContact = ContactDao.getInstance().getContactByPhone(phone);
        if (newContact != null)
            return newContact;
        newContact = new Contact();
        newContact.setAdmin(MainApp.getInstance().getUserphone());
        newContact.setName("");
        newContact.setPhone(phone);
        newContact.setCountryCode(MainApp.getInstance().countryCodeType.toString());
        return ContactDao.getInstance().saveUserContact(newContact);
    }

    /**
     * Checks run in order: number, GBK length, empty text, then signal. A bad signal aborts and a
     * weak one only warns. After that the contact is resolved, the message is built, the position
     * is attached if the box is checked, and the message is sent.
     */
    private void sendTextMessage() {

        //检测卡号的合法性
        toCardNumber = toCardNumberEditText.getText().toString().trim();
        // phoneValid has already shown the reason, so this returns quietly.
        if (!phoneValid(toCardNumber))
            return;

        try {
            String content = editTextMsg.getText().toString();

            // Measured in GBK bytes. For example, "hi" plus 30 Chinese characters is 2 + 60 = 62
            // bytes, which passes, while 32 Chinese characters are 64 bytes and are rejected.
            if (content.getBytes("GBK").length > limitContentLenth) {
                Toast.makeText(getActivity(), "\u5185\u5bb9\u4e0d\u80fd\u8d85\u8fc7" + limitContentLenth + "\u4e2a\u5b57\u7b26\uff0831\u4e2a\u6c49\u5b57\uff09\u54e6", Toast.LENGTH_SHORT).show();
                return;
            }

            if (content.equals("")) {
                Toast.makeText(getActivity(), "\u8bf4\u70b9\u4ec0\u4e48\u5462?", Toast.LENGTH_SHORT).show();
                return;
            }

            // Both comparisons call isBeidouSignCanSend afresh, so the signal is read up to twice.
            if (MainApp.getInstance().isBeidouSignCanSend() == BdSignalType.BDSIGNAL_BAD) {
                Toast.makeText(getActivity(), "\u5f53\u524d\u5317\u6597\u7f51\u7edc\u4fe1\u53f7\u592a\u5f31\uff0c\u65e0\u6cd5\u53d1\u9001\u6d88\u606f\uff0c\u5efa\u8bae\u5c06\u6d77\u804a\u7ec8\u7aef\u79fb\u52a8\u5230\u7a7a\u65f7\u5411\u5357\u7684\u5730\u65b9\u3002", Toast.LENGTH_SHORT).show();
                return;
            } else if (MainApp.getInstance().isBeidouSignCanSend() == BdSignalType.BDSIGNAL_WEAK) {
                Toast.makeText(getActivity(), "\u5f53\u524d\u5317\u6597\u7f51\u7edc\u4fe1\u53f7\u8f83\u5f31\uff0c\u5efa\u8bae\u5c06\u6d77\u804a\u7ec8\u7aef\u79fb\u52a8\u5230\u7a7a\u65f7\u5411\u5357\u7684\u5730\u65b9\u3002", Toast.LENGTH_SHORT).show();
            }

            //检测短信内容
            if (content == null || content.equals(""))
                throw new Exception("\u6d88\u606f\u4e0d\u80fd\u4e3a\u7a7a");

            contact = getNewContact(toCardNumber);

            UserMessage userMessage = new UserMessage();

            userMessage.setContent(content);

            userMessage.setChatTo(contact.getPhone());

            userMessage.setMsgType(msgType);

            userMessage.setCountryCode(contact.getCountryCode());

            // Message id comes from MainApp's counter before sending, so the device callbacks and
            // the stored record carry the same id.
            userMessage.setMsgId(MainApp.getAutoIncreaseMsgID());

            if (checkBoxLocation.isChecked()) {
                //检测短信内容
                if (content.getBytes("GBK").length > limitContentLenth - 14) {
                    // Lower limit with a position attached: 62 - 14 = 48 bytes. The toast also
                    // shows 48 / 2 = 24 as the count of Chinese characters.
                    Toast.makeText(getActivity(), "\u60a8\u9009\u62e9\u4e86\u53d1\u9001\u4f4d\u7f6e\uff0c\u77ed\u4fe1\u5185\u5bb9\u4e0d\u80fd\u8d85\u8fc7" + (limitContentLenth - 14) + "\u4e2a\u5b57\u7b26\uff08"
                            + (((limitContentLenth - 14)) / 2) + "\u4e2a\u6c49\u5b57\uff09", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Position, altitude, bearing and speed all come from the single fix in
                // lastestLocation at this moment.
                userMessage.setLatitude(lastestLocation.getLatitude());
                userMessage.setLongitude(lastestLocation.getLongitude());
                userMessage.setAltitude(lastestLocation.getAltitude());
                userMessage.setDirection(lastestLocation.getBearing());
                userMessage.setSpeed(lastestLocation.getSpeed());
                // The flag is stored as the string "true" or "false", not as a boolean.
                userMessage.setSendLocation("true");
            } else {
                userMessage.setSendLocation("false");
            }
            sendUserMessage(userMessage);
        } catch (Exception e) {
            // Any failure here, including an encoding error from getBytes, is logged and reported
            // with one generic message. Nothing is sent in that case.
            e.printStackTrace();
            showMsg("\u51fa\u73b0\u5f02\u5e38");
        }
    }

    /**
     * Stamps the send and create times, the admin, the outgoing direction and the QUEUE status. It
     * then hands the message to DradebexHandler and only after that stores it through
     * UserMessageDao.
     */
    private void sendUserMessage(UserMessage userMessage) {

        userMessage.setSendTime(CommonMethod.CalendarToString(null, null));
        userMessage.setCreatedTime(CommonMethod.CalendarToString(null, null));
        userMessage.setAdmin(MainApp.getInstance().getUserphone());
        userMessage.setIoType(IOType.OUT);
        userMessage.setDataStatusType(DataStatusType.QUEUE);
        DradebexHandler.getInstance().sendUserMessage(userMessage);
        userMessage = UserMessageDao.getInstance().saveUserMessage(userMessage);

        // 20s后如果未调用后续方法，判断为发送失败
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown by onReceiveBeidouFkxx and cancelled by
                // onReceiveUserMessageReceipt. If it is still up after 20 s, no receipt came, so
                // it is cancelled and a timeout is shown. If the dialog was never shown, nothing
                // happens.
                if (waitSendDialog.isShowing()) {
                    waitSendDialog.cancel();
                    getActivity().runOnUiThread(new Runnable() {//must run in mainUi thread
                        @Override
                        public void run() {
                            showMsg("\u53d1\u9001\u8d85\u65f6");
                        }
                    });
                }
            }
        }, 20000);
    }

    /**
     * An empty number and a number that isMobile rejects each show their own message. Any
     * exception returns false with no message.
     */
    private boolean phoneValid(String toCardNumber) {
        try {
            if (toCardNumber.equals("")) {
                showMsg("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
                return false;
            }

            if (!CommonMethod.isMobile(toCardNumber)) {
                showMsg("\u8bf7\u6b63\u786e\u586b\u5199\u624b\u673a\u53f7\u7801");
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void onReceiveBeidouZdxx(CardZdxxDto cardZdxxDto) {
        // A terminal status report restarts button polling if it is not already running, for
        // example after the device comes back online.
        refreshCdStatus();
    }

    @Override
    public void onReceiveBeidouFkxx(CardFkxxDto cardFkxxDto) {
        // Starts MainApp's countdown timer, whose sentWaitSec value the refresh loop shows on the
        // button while it is above zero. The dialog also starts the wait that sendUserMessage's 20
        // second task checks.
        MainApp.getInstance().startNewSentWaitSecTimer();
        waitSendDialog.show();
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
    public void onReceiveUnreadUserMessage(UserMessage userMessage) {

    }

    @Override
    public void onReceiveUserMessageReceipt(UserMessage userMessage) {
        // Stores the number used for this send, so onResume puts it back in the number field next
        // time.
        MainApp.getInstance().newChatTo = toCardNumber;
        MainApp.getInstance().updateRecentChatTable(userMessage);
        // The input is cleared only on receipt, so text that never gets a receipt stays in the
        // editor.
        editTextMsg.setText("");
        waitSendDialog.cancel();
    }

    @Override
    public void onTemperateAndPressureReceived(String temperateAndPressure) {

    }

    @Override
    public void onGpsSatelliteInfoReceived(GpsSatelliteDto gpsSatelliteDto) {

    }

    @Override
    public void onH3LevelUpFeedBack(boolean success) {

    }

    @Override
    public void onH3UseridAndServerNumberReceived(String userId, String serverNumber) {

    }

    @Override
    public void onAnjianModeReceived(String mode) {

    }

    @Override
    public void onSoundVolumeReceived(String volume) {

    }

    @Override
    public void onYDIReceived(YDIType ydiType, boolean success) {
    }

    @Override
    public void onSoundSwitchReceived(boolean soundSwitchOn, boolean newMsgOn, boolean aotuRead, boolean safe,
                                      boolean sos, boolean signal, boolean lowPower, boolean powerOnCheck, boolean trail) {
    }

    @Override
    public void onVibrationReceived(boolean isOpen) {
    }

    //位置监听
    private class MyLocationListner implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // The first fix is always taken. After that a fix replaces lastestLocation only if
            // isBetterLocation accepts it. Rejected fixes return before the wait dialog is
            // checked.
            if (lastestLocation != null && !isBetterLocation(location, lastestLocation)) {
                return;
            } else if (lastestLocation != null) {
                Log.v("GPSTEST", "It's a better location");
                lastestLocation = location;
                //更新界面显示信息
                getLocationSuccessHandler.sendEmptyMessage(LOCATION_GET);
                //输出信息到log显示
                Log.w("Location", "Current altitude = " + location.getAltitude());
                Log.w("Location", "Current latitude = " + location.getLatitude());
                Log.w("Location", "Current longtitude = " + location.getLongitude());
            } else {
                lastestLocation = location;
                //更新界面显示信息
                getLocationSuccessHandler.sendEmptyMessage(LOCATION_GET);
            }

            // Closes the wait dialog when a fix is taken, even if the handler message has not yet
            // been processed.
            if (waitLocation.isShowing()) {
                waitLocation.dismiss();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Minimum time between updates, in ms, passed to requestLocationUpdates.
     */
    private static final int ONE_MINUTE = 1000 * 60;
    /**
     * 30 s window within which a fix's age is weighed against its accuracy in isBetterLocation.
     */
    private static final int CHECK_INTERVAL = 1000 * 30;

    private void initLocation() {
        // New listener objects are made on each resume, and onPause removes exactly these
        // instances.
        gpsListner = new MyLocationListner();
        networkListner = new MyLocationListner();
    }

    /**
     * Fixes more than 30 s newer win outright, and those more than 30 s older lose. Within that
     * window the newer fix wins if it is more accurate, or newer and no less accurate, or newer,
     * from the same provider and at most 200 m less accurate.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Uses the fixes' own timestamps in ms. For example, 12 000 ms newer is within the window,
        // so accuracy decides.
        boolean isSignificantlyNewer = timeDelta > CHECK_INTERVAL;
        boolean isSignificantlyOlder = timeDelta < -CHECK_INTERVAL;
        boolean isNewer = timeDelta > 0;

        // 新数据比当前数据新超过30秒，则采用新的数据
        if (isSignificantlyNewer) {
            return true;
            // 新数据比当前数据旧超过30秒，则不采用
        } else if (isSignificantlyOlder) {
            return false;
        }

        // 判断精度是否相同
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // Accuracy is a radius in metres, so a positive delta means a worse fix. The cast
        // truncates, so a difference of 0.7 m counts as equal.
        boolean isLessAccurate = accuracyDelta > 0;//是否精度更差
        boolean isMoreAccurate = accuracyDelta < 0;//是否精度更高
        // Example: old fix 20 m and new fix 150 m gives delta 130, which is not above 200. A newer
        // fix from the same provider is then still accepted.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;//精度差异是否大于200

        // 判断是否来自同一数据源
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and
        // accuracy
        if (isMoreAccurate) {
            // A more accurate fix is taken even if it is older, provided it is within the 30 s
            // window.
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether two providers are the same
     *
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same. A null and a non-null provider do not.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
