/*
 * Shows the user's contacts as a pinyin-sorted, searchable list with an A–Z side bar, and routes
 * taps to chat, detail, edit and import screens. On every resume, initContactData reloads the
 * contacts from ContactDao, inserts the system contact and sorts them, then reapplies the current
 * search text. searchList filters on a worker thread and uses the static generation counter so
 * that only the newest result reaches the UI thread. That result replaces filterDateList and the
 * adapter rows together, which keeps click positions matched to the visible rows. A long press
 * opens a menu to message, edit or delete a contact, and the add button toggles a menu for adding
 * or importing contacts.
 */
package com.dradebex.hailiaosdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.adapter.MainContactAdapter;
import com.dradebex.hailiaosdk.constant.ActionParams;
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
import com.dradebex.hailiaosdk.sortlistview.ClearEditText;
import com.dradebex.hailiaosdk.sortlistview.SideBar;
import com.dradebex.hailiaosdk.util.CharacterParser;
import com.dradebex.hailiaosdk.util.PhoneUtil;
import com.dradebex.hailiaosdk.util.PinyinComparator;
import com.dradebex.hailiaosdk.view.ConfigDialog;
import com.dradebex.hailiaosdk.view.MenuDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人列表
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener {
    // 显示字母的TextView
    private TextView blockTextDlg;
    // 右边的字母表Bar
    private SideBar sidebar;
    // 联系人adapter
    private MainContactAdapter adapter;
    // 搜索输入框
    private ClearEditText mClearContactEditText;
    //ListView列表View
    private ListView contactListView;

    private CharacterParser characterParser;
    // 过滤后数据列表
    private List<Contact> filterDateList = new ArrayList<>();
    // 所有联系人
    private List<Contact> contacts;
    // 拼音排序
    private PinyinComparator pinyinComparator;

    //添加好友时候的菜单
    private ViewGroup layMenu;
    private ViewGroup layOutside;
    private Button btnAdd;
    private Button btnImport;
    private Button btnAddFriend;

    private static final int CONTACT_REDACT = 1;
    private static final int CONTACT_DELETE = 2;
    private static final int CONTACT_MSG = 3;

    @Override
    protected int getLayoutId() {
        // The layout is looked up by type and name at runtime rather than through a generated
        // resource constant.
        return MResource.getIdByName(getActivity(), "layout", "hi_fragment_contact");
    }

    @Override
    protected void viewsInit() {
        // The views bound here are used by datasInit and onClick, so this method must run before
        // either of them.
        sidebar = (SideBar) rootView.findViewById(getWidgetById("contactlist_lv_sidebar"));           //右侧边A-Z界面
        blockTextDlg = (TextView) rootView.findViewById(getWidgetById("contactlist_tv_dialog"));    //右侧边A-Z放大时候界面

        layMenu = (ViewGroup) rootView.findViewById(getWidgetById("contactlist_menu"));                                //添加好友时出现的界面
        btnAdd = (Button) rootView.findViewById(getWidgetById("contactlist_menu_add"));                          //添加联系人按键
        btnImport = (Button) rootView.findViewById(getWidgetById("contactlist_menu_import"));                    //从手机导入按键
        layOutside = (ViewGroup) rootView.findViewById(getWidgetById("contactlist_lay_outside_menu"));                 //空白区域
        btnAddFriend = (Button) rootView.findViewById(getWidgetById("contactlist_add_friend"));                  //添加好友
        contactListView = (ListView) rootView.findViewById(getWidgetById("contactlist_lv_contact"));                       //联系人列表
        mClearContactEditText = (ClearEditText) rootView.findViewById(getWidgetById("contactlist_edit_search"));

        // All four listeners route to this fragment's onClick, which tells the views apart by id.
        btnAddFriend.setOnClickListener(this);
        btnImport.setOnClickListener(this);
        layOutside.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    @Override
    protected void datasInit() {
        // Hands the enlarged-letter TextView to the side bar so the bar can display the letter
        // being touched.
        sidebar.setTextView(blockTextDlg);
        characterParser = CharacterParser.getInstance();
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A position of -1 means no row belongs to that letter, so the list is left where
                // it is.
                if (position != -1) {
                    contactListView.setSelection(position);
                }

            }
        });

        //设置联系人项目的点击事件
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes filterDateList, which always matches the rows the adapter
                // shows, because searchList replaces both in the same UI-thread step.
                Contact contact = filterDateList.get(position);
                // Only the system contact is matched here by id. Tapping it opens a chat with
                // MSG_TOSYSTEM directly, while tapping any other row opens its detail screen using
                // the adapter's row id.
                if (contact.getId() == MainApp.getInstance().sysContact.getId()) {
                    /* 与系统会话，点击会话条目后的操作 */
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("contact",
                            MainApp.getInstance().sysContact);
                    bundle.putSerializable("msgType", MsgType.MSG_TOSYSTEM);
                    Intent intent = new Intent();
                    intent.setAction(ActionParams.CHATFRAGMENT);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(ActionParams.CONTACTDETAILFRAGMENT);
                    intent.putExtra("contactId", id);
                    startActivityForResult(intent, 0);
                }
            }
        });
        //设置联系人项目的长按事件
        contactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                /** 显示菜单弹出框 **/
                showMenuDialog(position);
                // Returning true consumes the long press, so the item-click listener does not also
                // fire.
                return true;
            }
        });
        //设置滚动时隐藏键盘
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any scroll-state change, including going idle, hides the soft keyboard.
                hideKeyboard();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // The adapter starts with whatever contacts holds now. Later searches swap its rows
        // through updateListView.
        adapter = new MainContactAdapter(getActivity(), contacts);
        //设置该适配器
        contactListView.setAdapter(adapter);
        //根据输入框输入值的改变来过滤搜索
        mClearContactEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                if (!TextUtils.isEmpty(s)) {
                    adapter.setSearchingString(s.toString());
                    searchList(s.toString());
                } else {
                    adapter.setSearchingString("");
                    searchList("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 展示界面
     */
    @Override
    public void showContents() {
        // The data is reloaded first and the add menu is then collapsed, so each return to this
        // screen shows fresh contacts with the menu closed.
        initContactData();
        hideMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because of this reload, changes made in the detail, edit, import or chat screens show up
        // when the user comes back.
        showContents();
    }

    @Override
    public void onDestroy() {
        // Destroying this fragment also finishes its host activity.
        getActivity().finish();
        super.onDestroy();
    }

    private void showMenuDialog(int position) {
        final Contact contact = adapter.getItem(position);
        // The system contact gets no menu. This identity check works because initContactData
        // inserts the MainApp sysContact instance itself into contacts.
        if (contact == MainApp.getInstance().sysContact) {
            return;//不能操作系统账号
        }
        // The four labels map in order to button01 through button04. The first two buttons open a
        // chat by phone/WeChat or by Beidou, the third edits and the fourth deletes.
        final MenuDialog menuDialog = new MenuDialog(getActivity(), "发送手机/微信信息", "发送北斗信息", "编辑联系人", "删除联系人");
        menuDialog.show();
        menuDialog.button01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putSerializable("contact", contact);
                b.putSerializable("msgType", MsgType.MSG_TOMOB);
                Intent in = new Intent();
                in.setAction(ActionParams.CHATFRAGMENT);
                in.putExtras(b);
                startActivity(in);
                // After starting the chat, the host activity reports result code 100 to whatever
                // started it, and the menu then closes.
                getActivity().setResult(100);
                menuDialog.cancel();
            }
        });
        menuDialog.button02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putSerializable("contact", contact);
                b.putSerializable("msgType", MsgType.MSG_TOBD);
                Intent in = new Intent();
                in.setAction(ActionParams.CHATFRAGMENT);
                in.putExtras(b);
                startActivity(in);
                getActivity().setResult(100);
                menuDialog.cancel();
            }
        });
        menuDialog.button03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent();
                in.setAction(ActionParams.EDITCONTACTFRAGMENT);
                // Edit mode receives the contact's id along with the enum constant's name, which
                // tells the edit screen to edit rather than add.
                in.putExtra("contactId", contact.getId());
                in.putExtra("editContactType", EditContactFragment.EditContactType.EDITCONTACT_EDIT.toString());
                startActivity(in);
                menuDialog.cancel();
            }
        });
        menuDialog.button04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu closes as soon as the confirmation appears. Nothing is deleted unless
                // the yes button is pressed.
                final ConfigDialog cd = new ConfigDialog(getActivity(), "删除联系人，同时删除与该联系人的聊天记录", "取消", "确定");
                cd.show();
                menuDialog.cancel();
                cd.button_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //删除contact所有的聊天内容
                        RecentChat recentChat = RecentChatDao.getInstance()
                                .getRencentChatByChatTo(contact.getPhone());
                        if (recentChat != null) {
                            RecentChatDao.getInstance().deleteRecentChat(recentChat);
                        }
                        UserMessageDao.getInstance().deleteUserMessages(contact.getPhone());
                        //删除contact
                        ContactDao.getInstance().deleteUserContact(contact);
                        Toast.makeText(getActivity(), "成功删除", Toast.LENGTH_SHORT).show();
                        // The row is removed from the adapter by its position at long-press time.
                        // contacts is then rebuilt as on resume, with the system contact, sorted.
                        adapter.removeItem(position);
                        initContactData();
                        // The rebuilt, filtered list comes back later on the UI thread through
                        // searchList. This redraw shows the removed row as gone right away.
                        adapter.notifyDataSetChanged();
                        cd.dismiss();
                    }
                });
                cd.button_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cd.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 初始化联系人数据
     */
    private void initContactData() {
        // The list is rebuilt from the DAO on every resume. The system contact sorts first ("@").
        contacts = ContactDao.getInstance().getUserContacts();
        // The insert position does not matter because the sort decides the final order. The sort
        // runs after the insert so the system contact is placed with the rest.
        contacts.add(0, MainApp.getInstance().sysContact);
        // The comparator is created once, on the first load, and is reused by every later reload.
        if (pinyinComparator == null) {
            pinyinComparator = new PinyinComparator();
        }
        Collections.sort(contacts, pinyinComparator);
        // Reapplying the current search text keeps the filter the user typed across reloads and
        // deletions.
        searchList(mClearContactEditText.getText().toString());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnAddFriend.getId()) {
            // The add menu opens only when MainApp holds a non-empty user phone. Otherwise the
            // user is told to connect over Bluetooth and log in first.
            if (!"".equals(MainApp.getInstance().getUserphone())) {
                // Tapping the same button toggles the menu. The label switches to "收起菜单" while
                // open and back to "添加" through hideMenu.
                if (layMenu.getVisibility() == View.VISIBLE) {
                    hideMenu();
                } else {
                    layMenu.setVisibility(View.VISIBLE);
                    btnAddFriend.setText("收起菜单");
                }
            } else {
                MainApp.getInstance().showMsg("请先连接蓝牙登陆");
            }
        }
        // Tapping the blank area outside the menu collapses it.
        if (view.getId() == layOutside.getId()) {
            hideMenu();
        }
        if (view.getId() == btnAdd.getId()) {
            Intent in = new Intent();
            in.setAction(ActionParams.EDITCONTACTFRAGMENT);
            // Add mode passes no contact id, only the add type name.
            in.putExtra("editContactType", EditContactFragment.EditContactType.EDITCONTACT_ADD.toString());
            startActivity(in);
        }
        if (view.getId() == btnImport.getId()) {
            Intent in = new Intent();
            in.setAction(ActionParams.IMPORTCONTACTFRAGMENT);
            // The import screen receives the id of every entry in contacts, system contact
            // included, whatever the current search filter shows.
            long ids[] = new long[contacts.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = contacts.get(i).getId();
            }
            in.putExtra("ids", ids);
            startActivity(in);
        }
    }

    private void hideMenu() {
        layMenu.setVisibility(View.GONE);
        btnAddFriend.setText("添加");
    }

    /**
     * This static counter is shared by every instance of this fragment. Each search takes the next
     * value, and only a search whose value is still the latest may publish its result.
     */
    private static int lastest = 0;

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    public void searchList(final String s) {
        // For example, typing "a" then "ab" gives generations 1 and 2. If the "a" search finishes
        // last, 1 no longer equals lastest (2), so its result is dropped.
        final int generation = ++lastest;
        // Taken here, while attached: the search may end after the fragment is detached.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result stays local until the UI thread takes it, so an older search never
                // replaces filterDateList, which item clicks read.
                final List<Contact> finalFilterDateList;
                // An empty query publishes the contacts list object itself rather than a filtered
                // copy.
                if (TextUtils.isEmpty(s)) {
                    finalFilterDateList = contacts;
                } else {
                    finalFilterDateList = PhoneUtil.search(s, contacts);
                }
                // This first check avoids posting stale work at all. The check repeated inside the
                // posted runnable catches a newer search that starts after the post but before it
                // runs.
                if (generation == lastest) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //防止出现错乱，只更新最后一次的
                            if (generation == lastest) {
                                filterDateList = finalFilterDateList;
                                refreshList(finalFilterDateList);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * This hands the list to the adapter only and does not touch filterDateList. Any caller other
     * than searchList must keep the two in step, or clicks will open the wrong contact.
     */
    public void refreshList(List<Contact> filterDateList) {
        adapter.updateListView(filterDateList);
    }

    /**
     * This screen reacts to none of the message, receipt, location, trail, SOS or device-setting
     * callbacks it inherits. Each of these overrides has an empty body.
     */
    @Override
    public void onReceiveUnreadUserMessage(UserMessage userMessage) {

    }

    @Override
    public void onReceiveUserMessageReceipt(UserMessage userMessage) {

    }

    @Override
    public void onBeidouStartUpLoadLocationResult(boolean isSucessful) {

    }

    @Override
    public void onBeidouStopUpLoadLocationResult(boolean isSucessful) {

    }

    @Override
    public void onBeidouLocationReceived2(boolean isSucessful) {

    }

    @Override
    public void onTrailReceived(CardLocationDto cardLocationDto) {

    }

    @Override
    public void onBeidouStartEmSosReceived(boolean isSucessful) {

    }

    @Override
    public void onBeidouStopEmSosReceived(boolean isSucessful) {

    }

    @Override
    public void onBeidouLocationUpLoadParamsReceived(String severNumber, String freq, boolean enable) {

    }

    @Override
    public void onBeidouSetTrailParamsReceived(boolean isSucessful) {

    }

    @Override
    public void onBeidouTrailQuantityReceived(TrailCacheDto trailCacheDto) {

    }

    @Override
    public void onBeidouCatalogReceived(TrailCatalogDto trailCatalogDtoList) {

    }

    @Override
    public void onTemperateAndPressureReceived(String temp) {

    }

    @Override
    public void onAnjianModeReceived(String anjianMode) {

    }

    @Override
    public void onSoundSwitchReceived(boolean soundSwitchOn, boolean newMsgOn, boolean aotuRead, boolean safe, boolean sos, boolean signal, boolean lowPower, boolean powerOnCheck, boolean trail) {

    }

    @Override
    public void onSoundVolumeReceived(String soundVolume) {

    }

    @Override
    public void onVibrationReceived(boolean vibration) {

    }

    /**
     * The upgrade, user-id, satellite and YDI callbacks are likewise ignored while the contact
     * list is shown.
     */
    @Override
    public void onH3LevelUpFeedBack(boolean isSucessful) {

    }

    @Override
    public void onH3UseridAndServerNumberReceived(String userId, String serverNumber) {

    }

    @Override
    public void onGpsSatelliteInfoReceived(GpsSatelliteDto gpsSatelliteDto) {

    }

    @Override
    public void onYDIReceived(YDIType ydiType, boolean isSucessful) {

    }
}
