/*
 * Shows the recent-chat list for the Beidou messaging module and keeps the title bar in step with
 * device and signal state. viewsInit binds the widgets and routes their clicks to onClick, and
 * datasInit installs the list adapter and the tap and long-press handlers. onResume reloads the
 * list from RecentChatDao and starts one background loop that polls MainApp and DradebexService
 * every second, posting title changes to the UI thread. An incoming user message reloads the list
 * too. Tapping a chat opens the chat screen and clears its unread count, and long-pressing deletes
 * the chat and its stored messages after confirmation.
 */
package com.dradebex.hailiaosdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.adapter.RecentChatAdapter;
import com.dradebex.hailiaosdk.beidou.DradebexHandler;
import com.dradebex.hailiaosdk.constant.ActionParams;
import com.dradebex.hailiaosdk.constant.BdSignalType;
import com.dradebex.hailiaosdk.constant.MsgType;
import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dao.ContactDao;
import com.dradebex.hailiaosdk.dao.RecentChatDao;
import com.dradebex.hailiaosdk.dao.UserMessageDao;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.entity.Contact;
import com.dradebex.hailiaosdk.entity.RecentChat;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.service.DradebexService;
import com.dradebex.hailiaosdk.util.CommonMethod;
import com.dradebex.hailiaosdk.view.ConfigDialog;
import com.dradebex.hailiaosdk.view.MenuDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BaseFragment's layout, view and data hooks and its Beidou device callbacks, most of
 * which are left empty here; it also serves as the click listener for the title and tab widgets.
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Kept in a field so the confirm and cancel listeners created inside the long-press handler
     * can dismiss it; each delete request replaces it with a new dialog.
     */
    private ConfigDialog configDialog;



    @Override
    protected int getLayoutId() {
        // The layout id is looked up by resource type and name through MResource instead of a
        // generated R constant.
        return MResource.getIdByName(getActivity(), "layout", "hi_fragment_message");
    }

    private ListView lvRecentChat;
    private RecentChatAdapter recentChatAdapter;

    protected TextView msgTitleView;



    private ImageView arrowsImageView;


    /**
     * Written only by the polling loop's background thread, which uses it to tell whether the
     * title is currently shown in place of the offline button.
     */
    private boolean msgTitleVisible = false;

    private Button btnBleoffline;


    /**
     * These radio buttons act as plain tab launchers: each click starts another screen in onClick,
     * and no checked state is read.
     */
    private RadioButton rbChat;
    private RadioButton rbUser;
    private RadioButton rbSetting;
    @Override
    protected void viewsInit() {
        // Each widget is found by its id name, and every listener set below is this fragment, so
        // onClick tells them apart by view id.
        lvRecentChat = (ListView) rootView.findViewById(getWidgetById("msglist_listview_recent_chat"));
        msgTitleView = (TextView) rootView.findViewById(getWidgetById("msglist_title_text"));
        arrowsImageView = (ImageView) rootView.findViewById(getWidgetById("msglist_img_getUnreadMessage"));
        btnBleoffline = (Button) rootView.findViewById(getWidgetById("msglist_title_btn"));
        rbChat = (RadioButton) rootView.findViewById(getWidgetById("maintab_ridio_chat"));
        rbSetting = (RadioButton) rootView.findViewById(getWidgetById("maintab_ridio_setting"));
        rbUser = (RadioButton) rootView.findViewById(getWidgetById("maintab_ridio_user"));
        rbUser.setOnClickListener(this);
        rbSetting.setOnClickListener(this);
        rbChat.setOnClickListener(this);
        btnBleoffline.setOnClickListener(this);
        arrowsImageView.setOnClickListener(this);

    }

    @Override
    protected void datasInit() {
        // Returning true at the end consumes the long press, so the ordinary item click handler
        // does not also open the chat.
        lvRecentChat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // The chat is taken now, as a new message may reorder the list before the
                // deletion is confirmed.
                final RecentChat recentChat = recentChatAdapter.getItem(position);
                // Two-choice menu: button01 leads to the delete confirmation and button02 just
                // closes the menu.
                final MenuDialog menuDialog = new MenuDialog(
                        getActivity(), "清空该对话", "取消", null, null);
                menuDialog.show();
                menuDialog.button01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu is closed before the confirmation dialog opens, so only one
                        // dialog is on screen at a time.
                        menuDialog.cancel();

                        //清除数据库的数据
                        configDialog = new ConfigDialog(
                                getActivity(), "将清空与该联系人的所有聊天记录，确定吗？", "取消",
                                "确定");
                        configDialog.show();
                        // On confirm, the recent-chat row is removed, then every stored message
                        // for the chat's peer number, and the list is reloaded so the row
                        // disappears before the dialog closes.
                        configDialog.button_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //删除聊天列表数据
                                RecentChatDao.getInstance().deleteRecentChat(recentChat);
                                //删除聊天数据库的数据
                                UserMessageDao.getInstance().deleteUserMessages(recentChat.getChatTo());
                                loadRecentMsg();
                                configDialog.dismiss();

                            }
                        });
                        configDialog.button_no.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                configDialog.dismiss();
                            }
                        });
                    }
                });
                menuDialog.button02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuDialog.cancel();
                    }
                });

                return true;
            }
        });

        // loadRecentMsg writes into this adapter, so the list can only be reloaded after this
        // assignment.
        recentChatAdapter = new RecentChatAdapter(getActivity());
        lvRecentChat.setAdapter(recentChatAdapter);
        // Any touch on the list hides the keyboard; returning false leaves scrolling and item
        // clicks to the list.
        lvRecentChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        lvRecentChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                RecentChat recentChat = recentChatAdapter.getItem(position);
                Contact contact = null;
                // System chats open with the shared system contact held by MainApp and a fixed
                // message type, and all other chats look up the contact by the peer's phone
                // number.
                if(recentChat.getMsgType() == MsgType.MSG_TOSYSTEM){
                    contact = MainApp.getInstance().sysContact;

                    bundle.putSerializable("msgType", MsgType.MSG_TOSYSTEM);
                }else{
                    contact = ContactDao.getInstance().getContactByPhone(recentChat.getChatTo());
                    // A sender missing from the contacts still gets a Contact, owned by the
                    // current user and marked as a stranger, carrying the name and number saved
                    // with the chat, so the chat screen always receives one.
                    if(contact == null){
                        contact = new Contact();
                        contact.setAdmin(MainApp.getInstance().getUserphone());
                        contact.setName(recentChat.getName());
                        contact.setPhone(recentChat.getChatTo());
                        contact.setStrange(true);
                    }
                    bundle.putSerializable("msgType", recentChat.getMsgType());
                }

                // Both values travel as Serializable extras, so Contact and the message type must
                // be Serializable for the intent to carry them.
                bundle.putSerializable("contact", contact);

                Intent intent = new Intent();
                intent.setAction(ActionParams.CHATFRAGMENT);
                intent.putExtras(bundle);
                startActivity(intent);

                //标记为已读，更新字段
                recentChat.setUnReadCount(0);
                // Only the stored row changes here; the list shows the zero count on its next
                // reload, such as the one onResume performs when the user comes back.
                RecentChatDao.getInstance().updateRecentChat(recentChat);


            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops this instance's polling loop in refreshStatus.
        isRefreshing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded each time the fragment returns to the foreground, and refreshStatus
        // ignores this call if a polling loop is already running.
        loadRecentMsg();
        refreshStatus();


    }

    @Override
    public void showContents() {

    }

    @Override
    public void onReceiveUserMessage(UserMessage userMessage) {
        // Any incoming message reloads the whole list from the database instead of patching one
        // row, so ordering and unread counts come from RecentChatDao.
        loadRecentMsg();
    }

    @Override
    public void onReceiveUnreadUserMessage(UserMessage message) {

    }

    @Override
    public void onReceiveUserMessageReceipt(UserMessage userMessage) {

    }


    /**
     * Reads every recent chat from the DAO and swaps a null or empty result for a new empty list,
     * so the adapter always receives a list, then posts the redraw to the UI thread.
     */
    public void loadRecentMsg() {
        List<RecentChat> chatList = RecentChatDao.getInstance().getRecentChats();

        if (chatList == null || chatList.isEmpty()) {
            chatList = new ArrayList<RecentChat>();
        }
        recentChatAdapter.setDatas(chatList);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recentChatAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Per instance, so a re-created fragment's loop is not stopped by the old one's. At most one
     * status loop runs per instance, and its onDestroy stops it.
     */
    private volatile boolean isRefreshing = false;

    /**
     * Starts the title polling loop, which runs until isRefreshing is cleared by onDestroy or by
     * an exception inside the loop.
     */
    private void refreshStatus() {
        if (isRefreshing)
            return;
        isRefreshing = true;
        // The task never finishes on its own, so it is run on the thread pool executor rather than
        // the default serial one, where it would hold up every later AsyncTask started with
        // execute.
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // The first check waits two seconds and later checks run once a second; an
                    // interrupt during this first wait is only printed and the loop still starts.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each tick picks one of three states: Bluetooth offline shows the offline button,
                // online with a normal Beidou link shows the title with a signal suffix, and
                // online without a normal link shows a connecting message and asks MainApp to
                // connect again.
                while (isRefreshing) {
                    try {
                        Thread.sleep(1000);

                        if (!MainApp.getInstance().bleOnline) {
                            msgTitleVisible = false;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    msgTitleView.setVisibility(View.GONE);
                                    btnBleoffline.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            if (DradebexService.getInstance().isBeidouConnectNormal) {

                                // msgTitleVisible is cleared while offline, so this swap of title
                                // and offline button runs once per return online.
                                if(!msgTitleVisible){
                                    msgTitleVisible = true;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            msgTitleView.setVisibility(View.VISIBLE);
                                            btnBleoffline.setVisibility(View.GONE);
                                        }
                                    });

                                }


                                // The signal level is read afresh for each comparison, and a value
                                // matching none of the three levels leaves the title text as it
                                // was.
                                if (MainApp.getInstance().isBeidouSignCanSend() == BdSignalType.BDSIGNAL_GOOD) {
                                    if(MainApp.getInstance().sentWaitSec > 0){
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // sentWaitSec is read again on the UI thread and may
                                                // have reached zero since the check; for example a
                                                // value of 15 shows the title followed by 15 and the
                                                // seconds unit in brackets, while 0 shows the plain
                                                // title.
                                                msgTitleView.setText(MainApp.getInstance().sentWaitSec == 0 ? "北斗海聊" : "北斗海聊("+String.valueOf(MainApp.getInstance().sentWaitSec)+"秒)");
                                            }
                                        });
                                    }else{
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                msgTitleView.setText("北斗海聊");
                                            }
                                        });
                                    }

                                } else if (MainApp.getInstance().isBeidouSignCanSend() == BdSignalType.BDSIGNAL_WEAK) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            msgTitleView.setText("北斗海聊(信号弱)");
                                        }
                                    });
                                } else if (MainApp.getInstance().isBeidouSignCanSend() == BdSignalType.BDSIGNAL_BAD) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            msgTitleView.setText("北斗海聊(无信号)");
                                        }
                                    });
                                }

                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        msgTitleView.setText("正在连接设备...");

                                    }
                                });
                                // Called again on every one-second tick until
                                // isBeidouConnectNormal turns true or Bluetooth goes offline.
                                MainApp.getInstance().startConnectBle();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the loop body, including an interrupt during the
                        // one-second sleep, clears the flag and ends the loop, so a later onResume
                        // can start a new one.
                        isRefreshing = false;
                        break;
                    }

                }

                return null;

            }

            @Override
            protected void onPostExecute(String s) {
            }

            ;
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Spins the arrow image two full turns about its own centre in one second, since both pivots
     * are half of the view's size.
     */
    private void arrows() {
        // 旋转
        Animation animation = new RotateAnimation(
                0.0f,
                720.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(1000);
        arrowsImageView.startAnimation(animation);
    }


    @Override
    public void onClick(View v) {
        // The arrow asks MainApp to fetch unread messages and plays the spin as feedback; each
        // other widget starts its screen by intent action, and every id is checked independently.
        if(v.getId()==arrowsImageView.getId()){//主动获取未读信息
            MainApp.getInstance().getUnReadMessage();
            arrows();

        }
        // The offline button, shown only while Bluetooth is offline, leads to the device
        // connection screen.
        if(v.getId()==btnBleoffline.getId()){
            Intent intent = new Intent();
            intent.setAction(ActionParams.CONNECTFRAGMENT);
            startActivity(intent);
        }
        //跳转新消息
        if (v.getId() == rbChat.getId()) {
            Intent intent = new Intent();
            intent.setAction(ActionParams.NEWMESSAGEFRAGENT);
            startActivity(intent);
        }
        if (v.getId()==rbSetting.getId()){
            //跳转设置
            Intent intent = new Intent();
            intent.setAction(ActionParams.SETTINGFRAGMENT);
            startActivity(intent);
        }
        if (v.getId()==rbUser.getId()){
            Intent intent = new Intent();
            intent.setAction(ActionParams.LOGINFRAGMENT);
            startActivity(intent);
        }
    }























    /**
     * 返回的用户ID与当前登录账号不一致时，重新设定注册码为当前账号
     */
    @Override
    public void onReceiveBeidouUserId(String userId) {
        // String.equals means a null userId from the device counts as a mismatch and also resets
        // the id to the logged-in phone number.
        if (!MainApp.getInstance().getUserphone().equals(userId)) {
            DradebexHandler.getInstance().setUserId(MainApp.getInstance().getUserphone());
        }

    }

    boolean waitForBlutooth = false;

    @Override
    public void onBeidouStartUpLoadLocationResult(boolean isOpen) {

    }

    @Override
    public void onBeidouStopUpLoadLocationResult(boolean isClose) {

    }



    @Override
    public void onBeidouLocationReceived2(boolean isSuccessed) {

    }

    @Override
    public void onTrailReceived(CardLocationDto hlPackageDto) {

    }

    @Override
    public void onBeidouStartEmSosReceived(boolean isOpen) {

    }

    @Override
    public void onBeidouStopEmSosReceived(boolean isClose) {


    }
    @Override
    public void onBeidouLocationUpLoadParamsReceived(String localNumber,String intervalTime,boolean isOpen) {

    }
    @Override
    public void onBeidouSetTrailParamsReceived(boolean result) {

    }
    @Override
    public void onBeidouTrailQuantityReceived(TrailCacheDto Trail) {

    }
    @Override
    public void onBeidouCatalogReceived(TrailCatalogDto catalog) {

    }

    @Override
    public void onTemperateAndPressureReceived(String value) {

    }



    @Override
    public void onAnjianModeReceived(String mode) {

    }


    @Override
    public void onSoundSwitchReceived(boolean isNMOpen,boolean isClientNewsOpen,boolean isAotuReadNewsOpen,boolean isSafeOpen,boolean isSosOpen,boolean isSignalOpen,boolean isLowBatteryOpen,boolean isOpenCheckOpen,boolean isTrailOpen) {


    }
    @Override
    public void onSoundVolumeReceived(String notifyVolume) {

    }

    @Override
    public void onVibrationReceived(boolean isSuccessed) {

    }

    @Override
    public void onH3LevelUpFeedBack(boolean success) {

    }

    @Override
    public void onH3UseridAndServerNumberReceived(String userId,String serverNumber) {


    }

    @Override
    public void onGpsSatelliteInfoReceived(GpsSatelliteDto gpsDto) {

    }

    @Override
    public void onYDIReceived(YDIType ydiType, boolean isOpen) {

    }


    private void initGPSViews() {
    }




    // GPS
    private TextView longitudeTextView;
    private TextView latitudeTextView;
    private TextView altitudeTextView;
    private TextView sunriseTextView;
    private TextView sunsetTextView;



    /**
     * Registers a listener with the best enabled provider that meets fine accuracy with altitude
     * and bearing, and asks for updates no more often than every 60 seconds or 5 metres of
     * movement.
     */
    private void refreshGPSState() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        // Passing true restricts the choice to providers that are currently enabled.
        String provider = lm.getBestProvider(criteria, true);
        lm.requestLocationUpdates(provider, 60000, 5, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A null location only shows a short toast; otherwise both coordinates go through
                // convertToSexagesimal and the altitude is rounded to one decimal place with
                // myRound.
                if (location == null) {
                    Toast.makeText(getActivity(), "没有位置",
                            Toast.LENGTH_SHORT).show();
                } else {
                    CommonMethod.convertToSexagesimal(location.getLongitude());
                    CommonMethod.convertToSexagesimal(location.getLatitude());

                    final double altitude = location.getAltitude();
                    String altitudefinal = String.valueOf(CommonMethod.myRound(altitude, 1));

                }
            }

            @Override
            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

        });
    }
    private static final String SHAREDPREFERENCES_LINK = "first_link";
    private boolean isFirstLink = false;

    private static View guideStepView;

    private boolean isFirstInStep = false;
    private static final String SHAREDPREFERENCES_GUIDESTEP = "guide_step";











}
