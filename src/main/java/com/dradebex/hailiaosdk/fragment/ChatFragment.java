/*
 * Runs one chat screen with a single contact. It loads that contact's stored messages into a
 * pull-to-refresh list, and it saves each outgoing text, optionally with the phone's best location
 * fix, through UserMessageDao before handing it to DradebexHandler. It then moves the message's
 * status along through device callbacks and two delayed checks. viewsInit reads the contact and
 * the starting MsgType from the activity's intent extras, so it must run before datasInit and the
 * lifecycle methods that use them. Shared state includes showRowNumber, lastestLocation (fed by
 * two location listeners), the draft kept in RecentChat, and isRefreshing, which gates a
 * once-per-second loop that redraws the send button from MainApp's link, signal and countdown
 * fields.
 */
package com.dradebex.hailiaosdk.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.adapter.ChatAdapter;
import com.dradebex.hailiaosdk.beidou.DradebexHandler;
import com.dradebex.hailiaosdk.constant.BdSignalType;
import com.dradebex.hailiaosdk.constant.DataStatusType;
import com.dradebex.hailiaosdk.constant.IOType;
import com.dradebex.hailiaosdk.constant.MsgType;
import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dao.RecentChatDao;
import com.dradebex.hailiaosdk.dao.UserMessageDao;
import com.dradebex.hailiaosdk.dto.CardFkxxDto;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.CardZdxxDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.entity.Contact;
import com.dradebex.hailiaosdk.entity.RecentChat;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.util.CalculateUtil;
import com.dradebex.hailiaosdk.util.CommonMethod;
import com.dradebex.hailiaosdk.view.ConfigDialog;
import com.dradebex.hailiaosdk.view.MenuDialog;
import com.dradebex.hailiaosdk.view.PullRefreshListView;
import com.dradebex.hailiaosdk.view.TextProgressDialog;

import java.util.List;

public class ChatFragment extends BaseFragment implements View.OnClickListener, ChatAdapter.ResendListener {

    private PullRefreshListView listViewChat;
    private Button buttonSend;
    private ImageButton buttonEditType;
    private TextView textViewTitle;
    private TextView textViewCount;
    private EditText editTextMsg;
    private ImageView getUnreadMsgImageView;
    private Contact contact;
    private MsgType msgType;
    /**
     * Item id of the row that was on top when a pull-refresh began. A value of -1 means there was
     * none. loadData also sets -1 when its query returns nothing, which makes onRefresh skip
     * scrolling back.
     */
    private long currentFirstPosId;//当前顶部position id
    private ChatAdapter adapter;
    private WindowManager.LayoutParams mWindowNanagerParams;
    private CheckBox checkBoxLocation = null;
    private RelativeLayout choiceLayout;
    /**
     * Message code sent to getLocationSuccessHandler each time lastestLocation is replaced. The
     * handler ignores any other code.
     */
    public static final int LOCATION_GET = 0;
    private TextProgressDialog waitLocation;
    /**
     * Best fix seen so far from either listener, as judged by isBetterLocation. It is null until
     * the first fix arrives. sendTextMessage reads it when the location box is checked.
     */
    private Location lastestLocation = null;

    private LinearLayout chatLayout;
    private LinearLayout sendLayout;

    private UserMessage userMessage;
    private CalculateUtil calculateUtil;
    /**
     * Byte limit for a message in GBK encoding. GBK uses one byte for an ASCII character and two
     * for a Chinese character, so 62 bytes hold 31 Chinese characters. While the location box is
     * checked, the code uses 48 instead.
     */
    private final int limitContentLenth = 62;
    /**
     * Rows added on each pull-refresh. showRowNumber starts at 50 and becomes 100, then 150, as
     * the user keeps pulling.
     */
    private static final int STEP = 50;
    private int showRowNumber;
    /**
     * Clipboard service used only by the copy action in showMenuDialog.
     */
    private ClipboardManager cmb;

    @Override
    protected int getLayoutId() {
        // The layout id is looked up by name through MResource.getIdByName, and so are the
        // drawables and colors used below.
        return MResource.getIdByName(getActivity(), "layout", "hi_fragment_chat");
    }

    @Override
    protected void viewsInit() {
        //获取位置时的提示对话框
        waitLocation = new TextProgressDialog(getActivity());
        waitLocation.setTextView("正在获取手机位置...");

        // Resetting the row count to STEP makes the first loadData ask for 50 rows.
        this.showRowNumber = STEP;
        this.cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The intent extras must hold a Serializable Contact under "contact" and a MsgType under
        // "msgType". Neither the bundle nor the contact is checked for null before
        // contact.getName() is called below.
        Bundle bundle = getActivity().getIntent().getExtras();
        this.contact = (Contact) bundle.getSerializable("contact");
        this.msgType = (MsgType) bundle.getSerializable("msgType");

        this.adapter = new ChatAdapter(getActivity());
        adapter.setResendListener(this);

        mWindowNanagerParams = getActivity().getWindow().getAttributes();

        getUnreadMsgImageView = (ImageView) rootView.findViewById(getWidgetById("chat_imageview_getUnreadMessage"));
        getUnreadMsgImageView.setOnClickListener(this);

        listViewChat = (PullRefreshListView) rootView.findViewById(getWidgetById("chat_listview_chat"));
        buttonSend = (Button) rootView.findViewById(getWidgetById("chat_button_send"));
        buttonEditType = (ImageButton) rootView.findViewById(getWidgetById("chat_imagebutton_edittype"));
        sendLayout = (LinearLayout) rootView.findViewById(getWidgetById("chat_lay_bottom"));
        chatLayout = (LinearLayout) rootView.findViewById(getWidgetById("chat_lay_root"));
        textViewCount = (TextView) rootView.findViewById(getWidgetById("chat_textview_count"));

        // Chooses the type icon from msgType. A value outside these four leaves the layout's own
        // background in place.
        if (msgType == MsgType.MSG_TOBD) {
            buttonEditType.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "icon_beidou"));
        } else if (msgType == MsgType.MSG_TOSMS) {
            buttonEditType.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "icon_sms"));
        } else if (msgType == MsgType.MSG_TOMOB) {
            buttonEditType.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "icon_wechat"));
        } else if (msgType == MsgType.MSG_TOSYSTEM) {
            buttonEditType.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "icon_system"));
        }
        buttonEditType.setOnClickListener(this);
        // The system type is left out of the cycle in onClick. Disabling the button here keeps
        // that cycle from ever running for a system chat.
        if (msgType == MsgType.MSG_TOSYSTEM) {
            buttonEditType.setEnabled(false);
        } else {
            buttonEditType.setEnabled(true);
        }
        textViewTitle = (TextView) rootView.findViewById(getWidgetById("chat_textview_title"));
        textViewTitle.setText(contact.getName());
        editTextMsg = (EditText) rootView.findViewById(getWidgetById("chat_edittext_msg"));
        choiceLayout = (RelativeLayout) rootView.findViewById(getWidgetById("chat_lay_Send"));
        buttonSend.setOnClickListener(this);


        // Must come after msgType is read, because the hint text is chosen from it.
        initButtonChange();//初始化输入框提示文字

        checkBoxLocation = (CheckBox) rootView.findViewById(getWidgetById("chat_button_location"));

        calculateUtil = new CalculateUtil();
        // Binds the counter and the input box to the 62-byte limit through CalculateUtil. The
        // location checkbox listener later calls this again with 48 or 62, so the limit in use
        // follows the box.
        calculateUtil.updateParams(textViewCount, limitContentLenth, editTextMsg);
    }

    @Override
    protected void datasInit() {

        //获取系统LocationManager服务
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        listViewChat.setAdapter(adapter);
        // ALWAYS_SCROLL makes the list jump to the bottom whenever its data changes. The touch
        // listener below switches to NORMAL once the user touches the list, so a new message no
        // longer pulls them away from older rows.
        listViewChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listViewChat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Passes the raw list position to showMenuDialog, which subtracts one from it to
                // get the adapter index.
                showMenuDialog(position);
                return true;
            }
        });

        listViewChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                listViewChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                // Returning false leaves the touch unconsumed, so the list still scrolls and still
                // fires long-clicks.
                return false;
            }
        });

        listViewChat.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Records the id of the top row, adds STEP to the row count and reloads, then
                // searches the new data for that id so the view stays on the same message. For
                // example, with 50 rows shown and a top id of 120, the reload asks for 100 rows
                // and setSelection moves to wherever id 120 now sits, such as index 50.
                if (adapter.getCount() > 0) {
                    currentFirstPosId = adapter.getItemId(0);
                } else {
                    currentFirstPosId = -1;
                }
                showRowNumber += STEP;
                loadData();
                // notifyDataSetChanged is run on the UI thread, because the adapter is read by the
                // list view there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                listViewChat.onRefreshComplete();

                //定位到刷新前的第一条数据
                if (currentFirstPosId > -1) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getItemId(i) == currentFirstPosId) {
                            listViewChat.setSelection(i);
                            break;
                        }
                    }
                }
            }
        });

        chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Difference between the root view's height and this layout's height. For example,
                // a root of 1920 px and a layout of 1100 px gives 820. Any value over 100, as
                // happens when the soft keyboard takes part of the window, shows the options row;
                // otherwise the row is hidden.
                int heigt = chatLayout.getRootView().getHeight() - chatLayout.getHeight();
                if (heigt > 100) {
                    choiceLayout.setVisibility(View.VISIBLE);
                } else {
                    choiceLayout.setVisibility(View.GONE);
                }
            }
        });

        //定位开关，点击事件
        checkBoxLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Checking the box while GPS is off unchecks it again if there is no fix yet, or
                // sets the 48-byte limit if there is one; either way a dialog offers the location
                // settings. With GPS on but no fix, the wait dialog appears and a 20-second
                // timeout may undo the check. Unchecking the box always restores the 62-byte
                // limit.
                if (checkBoxLocation.isChecked()) {
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (lastestLocation == null) {
                            // Calling setChecked(false) runs this listener again through its else
                            // branch, which puts the limit back to 62.
                            checkBoxLocation.setChecked(false);
                        } else {
                            calculateUtil.updateParams(textViewCount, 48, editTextMsg);
                        }

                        final ConfigDialog configDialog = new ConfigDialog(getActivity(), "是否开启GPS精准定位",
                                "取消", "确定");
                        configDialog.show();
                        configDialog.button_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings. When the user comes back,
                                // onResume registers the GPS listener if the provider is now
                                // enabled.
                                startActivityForResult(intent, 0);
                                configDialog.dismiss();
                            }
                        });
                        configDialog.button_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                configDialog.dismiss();
                            }
                        });
                    } else {
                        if (lastestLocation == null) {//GPS已经开启但没有定位
                            waitLocation.show();
                            calculateUtil.updateParams(textViewCount, 48, editTextMsg);

                            // A fix that arrives first dismisses the wait dialog, in the listener
                            // or in the handler, so this runnable does nothing in that case. If
                            // the dialog is still showing after 20000 ms, the box is unchecked,
                            // the 62-byte limit returns and a timeout toast is shown.
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (waitLocation.isShowing()) {
                                        checkBoxLocation.setChecked(false);
                                        waitLocation.cancel();

                                        calculateUtil.updateParams(textViewCount, limitContentLenth, editTextMsg);

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showMsg("定位超时");
                                            }
                                        });
                                    }
                                }
                            }, 20000);
                        } else {
                            calculateUtil.updateParams(textViewCount, 48, editTextMsg);
                        }
                    }
                } else {
                    calculateUtil.updateParams(textViewCount, limitContentLenth, editTextMsg);
                }
            }
        });

        //获取手机位置时按返回键
        waitLocation.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only a back key release cancels the wait; it unchecks the box and closes the
                // dialog. Returning true for every key keeps all keys away from the dialog's
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    checkBoxLocation.setChecked(false);
                    waitLocation.dismiss();
                }
                return true;
            }
        });

        //读取聊天草稿
        RecentChat recentChat = RecentChatDao.getInstance().getRencentChatByChatTo(contact.getPhone());
        // Restores a saved, non-empty draft for this contact; otherwise the input box is cleared.
        if (recentChat != null && recentChat.getScript() != null && !recentChat.getScript().equals("")) {
            editTextMsg.setText(recentChat.getScript());
        } else {
            editTextMsg.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listeners must be created again before the requests below, because onPause sets both
        // of them to null.
        initLocation();

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Asks for updates at most once a minute and only after 5 meters of movement. A
            // provider is used only if it is enabled at the moment of resume.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, ONE_MINUTE, 5, networkListner);
        }

        //注册监听函数
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, ONE_MINUTE, 5, gpsListner);
        }
    }

    @Override
    public void onPause() {
        MainApp.currentChatTo = null;// 离开聊天后，该联系人的新消息重新计入未读
        //移除监听函数
        locationManager.removeUpdates(gpsListner);
        locationManager.removeUpdates(networkListner);

        // The next onResume replaces these through initLocation.
        gpsListner = null;
        networkListner = null;

        //保存草稿
        String editmsg = editTextMsg.getText().toString().trim();
        RecentChat recentChat = RecentChatDao.getInstance().getRencentChatByChatTo(contact.getPhone());
        if (recentChat == null) {
            if (editmsg == null || editmsg.isEmpty()) {
                //如果recentChat为空，且编辑文字也为空，则不生成最近消息
            } else {
                recentChat = new RecentChat();
                recentChat.setScript(editmsg);
                recentChat.setAdmin(MainApp.getInstance().getUserphone());
                recentChat.setMsgType(msgType);
                recentChat.setChatTo(contact.getPhone());
                recentChat.setName(contact.getName());
                recentChat.setLastUpdateTime(CommonMethod.CalendarToString(null, null));
                recentChat.setUnReadCount(0);
                recentChat.setLastContent("");

                RecentChatDao.getInstance().saveRecentChat(recentChat);
            }
        } else {
            recentChat.setMsgType(msgType);
            recentChat.setScript(editmsg);
            recentChat.setAdmin(MainApp.getInstance().getUserphone());
            RecentChatDao.getInstance().updateRecentChat(recentChat);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops the refreshCdStatus loop at its next check of the flag, which comes within about
        // one second.
        isRefreshing = false;
        super.onDestroy();
    }

    @Override
    public void showContents() {

        MainApp.currentChatTo = contact.getPhone();//记住当前聊
        RecentChat recentChat = RecentChatDao.getInstance().getRencentChatByChatTo(contact.getPhone());
        // Writes to the database only when there is something to clear.
        if (recentChat != null && recentChat.getUnReadCount() > 0) {
            recentChat.setUnReadCount(0);
            RecentChatDao.getInstance().updateRecentChat(recentChat);//将未读信息清零
        }

        loadData();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                // Selecting position getCount() scrolls the list to its end.
                listViewChat.setSelection(adapter.getCount());

            }
        });

        //信号信号状态，定时刷新信号强度和发送按钮的倒计时
        refreshCdStatus();
    }

    @Override
    public void onReceiveBeidouFkxx(CardFkxxDto cardFkxxDto) {

        // A status update reloads the list in place but, unlike a new message, does not scroll to
        // the bottom.
        loadData();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * The overrides from here through onYDIReceived have empty bodies, so these events leave the
     * chat screen unchanged.
     */
    @Override
    public void onBeidouStartUpLoadLocationResult(boolean success) {

    }

    @Override
    public void onBeidouStopUpLoadLocationResult(boolean success) {

    }

    @Override
    public void onBeidouLocationReceived2(boolean success) {

    }

    @Override
    public void onTrailReceived(CardLocationDto cardLocationDto) {

    }

    @Override
    public void onBeidouStartEmSosReceived(boolean success) {

    }

    @Override
    public void onBeidouStopEmSosReceived(boolean success) {

    }

    @Override
    public void onBeidouLocationUpLoadParamsReceived(String serverNumber, String frequency, boolean state) {

    }

    @Override
    public void onBeidouSetTrailParamsReceived(boolean success) {

    }

    @Override
    public void onBeidouTrailQuantityReceived(TrailCacheDto trailCacheDto) {

    }

    @Override
    public void onBeidouCatalogReceived(TrailCatalogDto trailCatalogDtoList) {

    }

    @Override
    public void onTemperateAndPressureReceived(String data) {

    }

    @Override
    public void onAnjianModeReceived(String anjianMode) {

    }

    @Override
    public void onSoundSwitchReceived(boolean powerOnAndOff,
                                      boolean receivedMessage, boolean autoReadMessage, boolean xbt_on, boolean em_on_receive,
                                      boolean signal_notify, boolean low_power_notify, boolean power_on_check, boolean beep_on) {

    }

    @Override
    public void onSoundVolumeReceived(String soundVolume) {

    }

    @Override
    public void onVibrationReceived(boolean isOpen) {

    }

    @Override
    public void onH3LevelUpFeedBack(boolean isOpen) {

    }

    @Override
    public void onH3UseridAndServerNumberReceived(String userid, String servernumber) {

    }

    @Override
    public void onGpsSatelliteInfoReceived(GpsSatelliteDto gpsSatelliteDto) {

    }

    @Override
    public void onYDIReceived(YDIType ydiType, boolean success) {

    }

    @Override
    public void onReceiveUserMessage(UserMessage userMessage) {//收到消息

        // loadData runs on the calling thread and replaces the adapter's data. The redraw and the
        // scroll to the newest row are then posted to the UI thread.
        loadData();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                listViewChat.setSelection(adapter.getCount());
            }
        });
    }

    @Override
    public void onReceiveUnreadUserMessage(UserMessage userMessage) {

    }

    @Override
    public void onReceiveBeidouZdxx(CardZdxxDto cardZdxxDto) {
        //信号信号状态，定时刷新信号强度
        refreshCdStatus();
    }

    //单聊天频度倒计时
    public void startSentStatusWaitFkxxSecTimer(final int msgId) {
        // After 3.8 s the message is read again by msgId. If it is gone, for example deleted,
        // nothing happens. If it is still QUEUE it becomes FAIL_TIMEOUT in both the DAO and the
        // adapter. If it is SENT, MainApp's wait timer starts and a 30-second receipt check is
        // armed. Any other status is left as it is.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final UserMessage msg = UserMessageDao.getInstance().getOutUserMessageByMsgId(msgId);
                if (msg == null) {
                    return;
                }

                if (msg.getDataStatusType() == DataStatusType.QUEUE) {
                    msg.setDataStatusType(DataStatusType.FAIL_TIMEOUT);
                    UserMessageDao.getInstance().updateUserMessage(msg);
                    adapter.updateData(msg);

                    // The redraw is posted to delayHandler instead of being run directly inside
                    // this runnable.
                    delayHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();

                        }
                    });


                } else if (msg.getDataStatusType() == DataStatusType.SENT) {
                    // For a send at t = 0, this branch runs at 3.8 s and the receipt check follows
                    // at 33.8 s.
                    MainApp.getInstance().startNewSentWaitSecTimer();
                    startSentStatusWaitMessageReceiptSecTimer(msg.getMsgId());
                }
            }
        }, 3800);
    }

    public void startSentStatusWaitMessageReceiptSecTimer(final int msgId) {
        // If the message is still SENT 30 s after this call, it is marked FAIL_TIMEOUT and stored.
        // A message that has moved on to another status is not touched.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final UserMessage msg = UserMessageDao.getInstance().getOutUserMessageByMsgId(msgId);
                if (msg == null) {
                    return;
                }
                if (msg.getDataStatusType() == DataStatusType.SENT) {
                    msg.setDataStatusType(DataStatusType.FAIL_TIMEOUT);
                    UserMessageDao.getInstance().updateUserMessage(msg);
                    adapter.updateData(msg);

                    delayHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();

                        }
                    });
                }
            }
        }, 30000);
    }


    @Override
    public void onReceiveUserMessageReceipt(UserMessage userMessage) {//收到消息回执

        // A receipt reloads the list so the new status shows, then scrolls to the newest row.
        loadData();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                listViewChat.setSelection(adapter.getCount());

            }
        });
    }

    public void onClick(View v) {
        // The ids are compared in separate if statements, and each click matches one view.
        if (v.getId() == getUnreadMsgImageView.getId()) {
            MainApp.getInstance().getUnReadMessage();
            arrows();
        }

        if (v.getId() == buttonSend.getId()) {//发送按钮
            sendTextMessage();
        }
        // Cycles MSG_TOMOB to MSG_TOBD to MSG_TOSMS and back to MSG_TOMOB, changing the hint and
        // the icon each time. MSG_TOSYSTEM never reaches this code because its button is disabled
        // in viewsInit.
        if (v.getId() == buttonEditType.getId()) {//发送类型
            if (msgType == MsgType.MSG_TOMOB) {//微信切换到北斗信息
                msgType = MsgType.MSG_TOBD;
                MainApp.getInstance().showMsg("当前模式为发送信息至对方海聊盒子");
                editTextMsg.setHint("发送信息至对方海聊盒子");
                buttonEditType.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "icon_beidou"));
            } else if (msgType == MsgType.MSG_TOBD) {//北斗信息切换到普通短信
                msgType = MsgType.MSG_TOSMS;
                MainApp.getInstance().showMsg("当前模式为发送信息至对方手机短信");
                editTextMsg.setHint("发送信息至对方手机短信");
                buttonEditType.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "icon_sms"));
            } else if (msgType == MsgType.MSG_TOSMS) {
                msgType = MsgType.MSG_TOMOB;
                MainApp.getInstance().showMsg("当前模式为发送信息至对方微信");
                editTextMsg.setHint("发送信息至对方微信");
                buttonEditType.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "icon_wechat"));
            }
        }
    }

    /**
     * 发送文字信息
     */
    private void sendTextMessage() {
        String content = "";
        try {
            content = editTextMsg.getText().toString();

            // The size is measured in GBK bytes, not in characters. For example, "hello" is 5
            // bytes, while 32 Chinese characters make 64 bytes and are rejected. An
            // UnsupportedEncodingException would fall into the catch below.
            if (content.getBytes("GBK").length > limitContentLenth) {
                Toast.makeText(getActivity(), "内容不能超过62个字符（31个汉字）哦", Toast.LENGTH_SHORT).show();
                return;
            }

            if (content.equals("")) {
                Toast.makeText(getActivity(), "说点什么呢?", Toast.LENGTH_SHORT).show();
                return;
            }

            // A BAD signal stops the send. A WEAK signal only shows a warning and the send goes
            // on.
            if (MainApp.getInstance().isBeidouSignCanSend() == BdSignalType.BDSIGNAL_BAD) {
                Toast.makeText(getActivity(), "当前北斗网络信号太弱，无法发送消息，建议将海聊终端移动到空旷向南的地方。", Toast.LENGTH_SHORT).show();
                return;
            }

            if (MainApp.getInstance().isBeidouSignCanSend() == BdSignalType.BDSIGNAL_WEAK) {
                Toast.makeText(getActivity(), "当前北斗网络信号较弱，建议将海聊终端移动到空旷向南的地方。", Toast.LENGTH_SHORT).show();
            }


            if (content == null || content.equals("")) {
                throw new Exception("消息不能为空");
            }

            UserMessage userMessage = new UserMessage();
            userMessage.setContent(content);
            userMessage.setChatTo(contact.getPhone());
            userMessage.setMsgType(msgType);
            userMessage.setCountryCode(contact.getCountryCode());
            // The msgId taken from MainApp.getAutoIncreaseMsgID is the key both delayed checks use
            // to find the message again through getOutUserMessageByMsgId.
            userMessage.setMsgId(MainApp.getAutoIncreaseMsgID());

            //判断是否发送位置信息
            if (checkBoxLocation.isChecked()) {
                // This 48-byte check runs after the message object is built. Returning here drops
                // that object, and the text stays in the input box.
                if (content.getBytes("GBK").length > 48) {
                    Toast.makeText(getActivity(), "您选择了发送位置，短信内容不能超过48个字符（24个汉字）", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Copies latitude, longitude, altitude, bearing and speed from the kept fix.
                // sendLocation is stored as the string "true" or "false", which showMenuDialog
                // compares later.
                userMessage.setLatitude(lastestLocation.getLatitude());
                userMessage.setLongitude(lastestLocation.getLongitude());
                userMessage.setAltitude(lastestLocation.getAltitude());
                userMessage.setDirection(lastestLocation.getBearing());
                userMessage.setSpeed(lastestLocation.getSpeed());
                userMessage.setSendLocation("true");
            } else {
                userMessage.setSendLocation("false");
            }

            sendUserMessage(userMessage);

            // The input is cleared only after sendUserMessage returns without an exception, so a
            // failed send keeps the text.
            editTextMsg.setText(null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "出现异常", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Order matters. The DAO save returns the stored message that the list, the timer and the
     * recent-chat row then use. Status starts as QUEUE, which the 3.8 s timer reads. The message
     * is handed to DradebexHandler last.
     */
    private void sendUserMessage(UserMessage userMessage) {
        // Resend also goes through this method, so a resent message gets fresh send and create
        // times, a QUEUE status and a new stored row.
        userMessage.setSendTime(CommonMethod.CalendarToString(null, null));
        userMessage.setCreatedTime(CommonMethod.CalendarToString(null, null));
        userMessage.setAdmin(MainApp.getInstance().getUserphone());
        userMessage.setIoType(IOType.OUT);
        userMessage.setDataStatusType(DataStatusType.QUEUE);
        userMessage = UserMessageDao.getInstance().saveUserMessage(userMessage);

        adapter.addData(userMessage);
        adapter.notifyDataSetChanged();
        listViewChat.setSelection(adapter.getCount());

        startSentStatusWaitFkxxSecTimer(userMessage.getMsgId());

        MainApp.getInstance().updateRecentChatTable(userMessage);

        DradebexHandler.getInstance().sendUserMessage(userMessage);

    }

    @Override
    public void resend(long id, int index) {
        // Runs only when MainApp.sentWaitSec is 0. It deletes the stored copy and its list row,
        // then sends the same object again through sendUserMessage, which keeps its msgId. The
        // catch block only logs, and in that case no toast is shown.
        if (MainApp.getInstance().sentWaitSec == 0) {
            UserMessage userMessage = UserMessageDao.getInstance().getUserMessageById(id);
            try {
                UserMessageDao.getInstance().deleteUserMessage(userMessage);
                adapter.removeItem(index);
                adapter.notifyDataSetChanged();

                sendUserMessage(userMessage);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            showMsg("发送频度未到，请等待" + MainApp.getInstance().sentWaitSec + "秒");
        }
    }


    private void initButtonChange() {
        if (msgType == MsgType.MSG_TOMOB) {
            editTextMsg.setHint("发送消息至对方微信");
        } else if (msgType == MsgType.MSG_TOBD) {
            editTextMsg.setHint("发送消息至对方海聊终端");
        } else if (msgType == MsgType.MSG_TOSMS) {
            editTextMsg.setHint("发送消息至对方手机短信");
        } else if (msgType == MsgType.MSG_TOSYSTEM) {
            editTextMsg.setHint("发送消息至海聊团队");
        }
    }

    private void loadData() {
        // Asks the DAO for this contact's messages, passing showRowNumber as the row count. An
        // empty or null result leaves the adapter's current rows in place.
        List<UserMessage> result = UserMessageDao.getInstance().getUserMessages(showRowNumber, contact.getPhone());
        if (result == null || result.isEmpty()) {
            currentFirstPosId = -1;
            return;
        }
        adapter.setDatas(result);
    }

    // 显示菜单
    private void showMenuDialog(int position) {
        final MenuDialog menuDialog;
        // Every action in this menu works on the adapter index, which is the list position minus
        // one.
        final int index = position - 1;
        final UserMessage msg = adapter.getItem(index);

        // The menu buttons depend on the message. A SUCCESS message gets copy and delete, plus
        // view location on button03 if it carries a location. Any other status adds resend on
        // button03, and view location then moves to button04.
        if (msg.getDataStatusType() == DataStatusType.SUCCESS) {

            //判断是否带有位置信息
            if (msg.getSendLocation().equals("true")) {
                menuDialog = new MenuDialog(getActivity(), "复制消息", "删除消息", "查看位置", null);
                menuDialog.show();

                menuDialog.button03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        double longitude = msg.getLongitude();
                        double latitude = msg.getLatitude();

                        // A location of exactly 0,0 is treated as no location.
                        if (longitude == 0 && latitude == 0) {
                            Toast.makeText(getActivity(), "当前位置不可用", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Latitude comes from adapter.getItem(index) and longitude from msg. %f
                        // gives six decimals, so 22.5 and 114.0 become
                        // "geo:22.500000,114.000000?q=…".
                        String point = String.format("geo:%f,%f?q=定位中",
                                adapter.getItem(index).getLatitude(), longitude);
                        System.out.println(point);

                        Uri mUri = Uri.parse(point);
                        final Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                        try {
                            // The catch covers a device with no app that can handle a geo URI.
                            startActivity(mIntent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "没有找到可用的地图应用", Toast.LENGTH_SHORT).show();
                        }
                        menuDialog.cancel();
                    }
                });

            } else {
                menuDialog = new MenuDialog(getActivity(), "复制消息", "删除消息", null, null);
                menuDialog.show();
            }

        } else {
            if (msg.getSendLocation().equals("true")) {
                menuDialog = new MenuDialog(getActivity(), "复制消息", "删除消息", "重新发送", "查看位置");
                menuDialog.show();

                menuDialog.button04.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        double longitude = msg.getLongitude();
                        double latitude = msg.getLatitude();

                        if (longitude == 0 && latitude == 0) {
                            Toast.makeText(getActivity(), "当前位置不可用", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String point = String.format("geo:%f,%f?q=定位中",
                                adapter.getItem(index).getLatitude(), longitude);
                        System.out.println(point);

                        Uri mUri = Uri.parse(point);
                        final Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                        try {
                            startActivity(mIntent);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "没有找到可用的地图应用", Toast.LENGTH_SHORT).show();
                        }
                        menuDialog.cancel();
                    }
                });

                menuDialog.button03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MainApp.getInstance().sentWaitSec == 0) {//检查频度
                            // Passes the message and its index to the adapter's reSendMessage.
                            // This fragment was set as the adapter's ResendListener in viewsInit.
                            adapter.reSendMessage(msg, index);

                        } else {
                            showMsg("发送频度未到，请等待" + MainApp.getInstance().sentWaitSec + "秒");
                        }
                        menuDialog.cancel();
                    }
                });
            } else {
                menuDialog = new MenuDialog(getActivity(), "复制消息", "删除消息", "重新发送", null);
                menuDialog.show();

                menuDialog.button03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MainApp.getInstance().sentWaitSec == 0) {//检查频度
                            adapter.reSendMessage(msg, index);

                        } else {
                            showMsg("发送频度未到，请等待" + MainApp.getInstance().sentWaitSec + "秒");
                        }
                        menuDialog.cancel();
                    }
                });
            }

        }

        // 复制消息内容
        menuDialog.button01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies the message text as plain text under the label "copy".
                ClipData clip = ClipData.newPlainText("copy", adapter.getItem(index).getContent());
                cmb.setPrimaryClip(clip);
                menuDialog.cancel();
            }
        });
        // 删除
        menuDialog.button02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //如果删除的是最后一条，则更新最近消息的内容
                if (index + 1 == adapter.getCount()) {
                    RecentChat recentChat = RecentChatDao.getInstance().getRencentChatByChatTo(contact.getPhone());
                    if (adapter.getCount() == 1) {
                        recentChat.setLastContent("");
                    } else {
                        UserMessage lastMsg = adapter.getItem(index - 1);
                        recentChat.setLastContent(lastMsg.getContent());
                    }
                    RecentChatDao.getInstance().updateRecentChat(recentChat);
                }

                // The stored message is deleted first, then its list row.
                UserMessageDao.getInstance().deleteUserMessage(msg);
                adapter.removeItem(index);
                adapter.notifyDataSetChanged();
                menuDialog.cancel();
            }
        });

    }


    /**
     * volatile because the background loop reads this flag while the main thread sets and clears
     * it.
     */
    private volatile boolean isRefreshing = false;

    private void refreshCdStatus() {
        // Only one loop runs at a time. If the link is offline when this is called, the button
        // shows the offline label and no loop starts. Otherwise a countdown above 0 is shown at
        // once, before the loop's first tick.
        if (isRefreshing) {
            return;
        }

        //判断是否离线
        if (!MainApp.getInstance().bleOnline) {
            buttonSend.setText("离线");
            buttonSend.setEnabled(false);
            return;
        }

        if (MainApp.getInstance().sentWaitSec > 0) {
            buttonSend.setEnabled(false);
            buttonSend.setText(String.valueOf(MainApp.getInstance().sentWaitSec));
        }

        isRefreshing = true;
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Posts one UI update per second until isRefreshing becomes false. It runs on
                // THREAD_POOL_EXECUTOR, so the endless loop does not hold AsyncTask's default
                // serial executor.
                while (isRefreshing) {

                    delayHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A lost link shows the offline label, as before the loop. A bad
                                // signal takes precedence over the countdown. The button then
                                // shows a weak-signal label and stays disabled.
                                if (!MainApp.getInstance().bleOnline) {
                                    buttonSend.setText("离线");
                                    buttonSend.setEnabled(false);
                                } else if (MainApp.getInstance().isBeidouSignCanSend() == BdSignalType.BDSIGNAL_BAD) {
                                    buttonSend.setText("信号弱");
                                    buttonSend.setTextColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "black")));
                                    buttonSend.setEnabled(false);
                                } else {
                                    buttonSend.setTextColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "title_color")));
                                    // A countdown above 0 disables the button and shows the
                                    // seconds left; for example, 45 shows "45". At 0 the send
                                    // label comes back and the button is enabled.
                                    int sec = MainApp.getInstance().sentWaitSec;
                                    if (sec > 0) {
                                        buttonSend.setTextColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "black")));
                                        buttonSend.setEnabled(false);
                                        buttonSend.setText(String.valueOf(MainApp.getInstance().sentWaitSec));
                                    } else {
                                        buttonSend.setTextColor(getResources().getColor(MResource.getIdByName(getActivity(), "color", "title_color")));
                                        try {
                                            buttonSend.setText("发送");
                                            buttonSend.setEnabled(true);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String rt) {

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private void arrows() {
        // Turns the icon through 720 degrees, two full turns, around its own center over 1000 ms.
        Animation animation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(1000);
        getUnreadMsgImageView.startAnimation(animation);
    }


    //GPS定位相关
    private LocationManager locationManager;
    private String provider;
    /**
     * Minimum time between location updates requested in onResume.
     */
    private static final int ONE_MINUTE = 60000; // 1分钟

    //创建定位监听
    private void initLocation() {
        gpsListner = new MyLocationListner();
        networkListner = new MyLocationListner();
    }

    private LocationListener gpsListner = null;
    private LocationListener networkListner = null;

    /**
     * Shared by the GPS and network listeners. The first fix is always kept; a later one only if
     * isBetterLocation says it is better. Each kept fix is sent to getLocationSuccessHandler, and
     * any fix closes the wait dialog.
     */
    private class MyLocationListner implements LocationListener {
        public void onLocationChanged(Location location) {

            if (lastestLocation != null) {
                if (!isBetterLocation(location, lastestLocation)) {//如果定位的新位置不精确，等待下次定位
                    return;
                }
                Log.v("GPSTEST", "It's a better location");
                lastestLocation = location;
                getLocationSuccessHandler.sendEmptyMessage(LOCATION_GET);
                // Log out the location info
                Log.w("Location", "Current altitude = " + location.getAltitude());
                Log.w("Location", "Current latitude = " + location.getLatitude());
                Log.w("Location", "Current longtitude = " + location.getLongitude());
            } else {
                lastestLocation = location;
                getLocationSuccessHandler.sendEmptyMessage(LOCATION_GET);
            }
            if (waitLocation.isShowing()) {
                waitLocation.dismiss();
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    /**
     * A no-argument Handler is bound to the Looper of the thread that creates the fragment. Its
     * LOCATION_GET case writes the fix into the checkbox label, with each coordinate converted by
     * CommonMethod.convertToSexagesimal.
     */
    Handler getLocationSuccessHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCATION_GET:
                    checkBoxLocation.setText("位置" + "(E"
                            + CommonMethod.convertToSexagesimal(lastestLocation.getLongitude()) + ",N"
                            + CommonMethod.convertToSexagesimal(lastestLocation.getLatitude()) + ")");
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
     * Thirty-second window that decides whether a fix counts as much newer or much older than the
     * kept one.
     */
    private static final int CHECK_INTERVAL = 1000 * 30;

    /**
     * A fix 40 s newer wins whatever its accuracy. For one 10 s newer with an accuracy of 50
     * against 20, the delta is 30, so it is less accurate. It still wins if both fixes come from
     * the same provider, because 30 is not over 200, and it loses if the providers differ.
     */
    protected boolean isBetterLocation(Location newer, Location current) {
        if (current == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = newer.getTime() - current.getTime();
        boolean isSignificantlyNewer = timeDelta > CHECK_INTERVAL;
        boolean isSignificantlyOlder = timeDelta < -CHECK_INTERVAL;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newer.getAccuracy() - current.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(newer.getProvider(), current.getProvider());

        // Determine location quality using a combination of timeliness and
        // accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Two null providers count as the same provider, and the method does not throw on a null first
     * argument.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
