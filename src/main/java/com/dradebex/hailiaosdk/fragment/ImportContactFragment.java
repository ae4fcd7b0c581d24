/*
 * Shows the phone's address-book entries in a pinyin-sorted list with a letter side bar and a
 * search box, and returns the chosen number to the app. viewsInit first reads the contacts
 * provider into contacts and then builds the list, because the adapter and the click handler both
 * index that list. Typing runs searchList on a worker thread, and a static generation counter
 * makes sure only the newest search replaces filterDateList and refreshes the adapter. Tapping a
 * row stores its phone number in MainApp.newChatTo and finishes the host activity. The
 * device-event callbacks are overridden with empty bodies.
 */
package com.dradebex.hailiaosdk.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.adapter.AddContactAdapter;
import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dao.ContactDao;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.entity.Contact;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.sortlistview.ClearEditText;
import com.dradebex.hailiaosdk.sortlistview.SideBar;
import com.dradebex.hailiaosdk.util.CharacterParser;
import com.dradebex.hailiaosdk.util.PhoneUtil;
import com.dradebex.hailiaosdk.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportContactFragment extends BaseFragment {
    private AddContactAdapter adapter;
    private ClearEditText mClearEditText;//过滤输入框
    private TextView dialog;
    private SideBar sideBar;
    private ListView sortListView;
    private CharacterParser characterParser;
    /**
     * Filled by initPhoneContacts; it stays null if the provider query returns no cursor.
     */
    private List<Contact> contacts;
    private PinyinComparator pinyinComparator;

    @Override
    protected int getLayoutId() {
        return MResource.getIdByName(getActivity(),"layout","hi_fragment_add_contact");
    }

    @Override
    protected void viewsInit() {
        // The comparator must exist before initPhoneContacts, which sorts with it, and contacts
        // must be loaded before initSortListview hands them to the adapter.
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        initPhoneContacts();
        initSortListview();
    }

    @Override
    public void showContents() {

    }
    @Override
    protected void datasInit() {}

    public void initSortListview() {
        sideBar = (SideBar) rootView.findViewById(getWidgetById("addcontact_lv_sidebar"));
        dialog = (TextView)rootView.findViewById(getWidgetById("addcontact_tv_dialog"));
        sideBar.setTextView(dialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
            // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView = (ListView)rootView.findViewById(getWidgetById("addcontact_lv_contact"));
        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any change in scroll state hides the soft keyboard, so it does not cover the
                // list while the user scrolls.
                hideKeyboard();
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        List<Contact> userContacts = ContactDao.getInstance().getUserContacts();
        adapter = new AddContactAdapter(getActivity(), contacts,userContacts);
        sortListView.setAdapter(adapter);
        // 过滤框
        mClearEditText = (ClearEditText)rootView.findViewById(getWidgetById("addcontact_et_search"));

        // 设置列表点击监听
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Contact contact;
                // With an empty search box the list shows the full contacts, so the position
                // indexes that list; otherwise it indexes the latest filtered result in
                // filterDateList.
                if (TextUtils.isEmpty(mClearEditText.getText().toString()) || mClearEditText.getText().toString().equals("")) {
                    contact = contacts.get(i);
                } else {
                    contact = filterDateList.get(i);
                }
                String phone = adapter.phoneNumberUtil(contact,"phone");
                // The number is handed back through the app-wide newChatTo field, and the host
                // activity is then closed.
                MainApp.getInstance().newChatTo = phone;
                getActivity().finish();
            }
        });
        // 添加搜索监听
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the text resets the adapter's highlight string and runs an empty
                // search, which restores the full contact list.
                if (!TextUtils.isEmpty(charSequence)) {
                    adapter.setSearchingString(charSequence.toString());
                    searchList(charSequence.toString());
                } else {
                    adapter.setSearchingString("");
                    searchList("");
                }
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * 联系人查询列
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.LABEL};
    //获得手机联系人
    private void initPhoneContacts() {
        ContentResolver resolver = getActivity().getContentResolver();
        // The phone-data table holds one row per number, so a person with two numbers yields two
        // Contact entries with the same id; no selection or sort order is given.
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
                null, null, null);
        if (phoneCursor != null) {
            contacts = new ArrayList<>();
            while (phoneCursor.moveToNext()) {
                //拿到联系id
                Long id = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                //得到联系人姓名
                String name = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                //判断name是否为空
                if (name == null || name.trim().equals("")) {
                    continue;
                }
                //得到手机号码
                String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                Contact contact = new Contact();
                contact.setId(id);
                contact.setName(name);
                contact.setPhone(phone);
                contacts.add(contact);
            }
            //按拼音排序
            Collections.sort(contacts, pinyinComparator);
        }
        if (null != phoneCursor && !phoneCursor.isClosed()) {
            phoneCursor.close();
        }
    }

    /**
     * Static search-generation counter, shared by all instances; each searchList call bumps it,
     * and a result is shown only if its generation is still the newest.
     */
    private static int lastest = 0;
    /**
     * The result currently shown while a search is active; it is replaced only on the UI thread by
     * the newest search.
     */
    List<Contact> filterDateList = new ArrayList<>();
    /**
     * 搜索方法，只刷新最近一次搜索的结果
     * @param filterStr
     */
    public void searchList(final String filterStr) {
        // Example: typing "a" then "ab" gives generations 1 and 2; if search 1 finishes last, both
        // checks fail for it and its result is discarded.
        final int generation = ++lastest;
        // Taken here, while attached: the search may end after the fragment is detached.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is kept in a final local. Only the UI runnable of the latest search
                // sets filterDateList, so an older worker never replaces it.
                final List<Contact> finalFilterDateList;
                if(TextUtils.isEmpty(filterStr)){
                    // An empty filter reuses the full contacts list itself rather than a filtered
                    // copy.
                    finalFilterDateList = contacts;
                }else{
                    finalFilterDateList = PhoneUtil.search(filterStr,contacts);
                }
                // Checked again inside the posted runnable, because a newer search can start
                // between posting the runnable and running it.
                if(generation == lastest){
                    activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            //在Runnable更新UI
                            if(generation == lastest){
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
     * 搜索之后刷新list
     * @param filterDateList
     */
    public void refreshList(List<Contact> filterDateList) {
        // Hands the given list to the adapter, which redraws the rows from it.
        adapter.updateListView(filterDateList);
    }

    /**
     * These device-result callbacks all have empty bodies, so Beidou events such as upload, SOS,
     * track and sensor results have no effect on this screen.
     */
    @Override
    public void onBeidouStartUpLoadLocationResult(boolean success){

    }

    @Override
    public void onBeidouStopUpLoadLocationResult(boolean success){

    }

    @Override
    public void onBeidouLocationReceived2(boolean success) {

    }

    @Override
    public void onTrailReceived(CardLocationDto cardLocationDto) {

    }

    @Override
    public void onBeidouStartEmSosReceived(boolean result){

    }

    @Override
    public void onBeidouStopEmSosReceived(boolean result){

    }

    @Override
    public void onBeidouLocationUpLoadParamsReceived(String serverNumber, String freq, boolean enable) {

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
    public void onTemperateAndPressureReceived(String data) {

    }

    @Override
    public void onAnjianModeReceived(String status) {

    }

    @Override
    public void onSoundSwitchReceived(boolean master, boolean newMessage, boolean autoRead, boolean safe, boolean sos, boolean signal, boolean battery, boolean powerOnCheck, boolean trail) {

    }

    @Override
    public void onSoundVolumeReceived(String status) {

    }

    @Override
    public void onVibrationReceived(boolean data) {

    }

    @Override
    public void onH3LevelUpFeedBack(boolean result) {

    }

    @Override
    public void onH3UseridAndServerNumberReceived(String userId, String serverNumber) {

    }

    @Override
    public void onGpsSatelliteInfoReceived(GpsSatelliteDto gpsSatelliteDto) {

    }

    @Override
    public void onYDIReceived(YDIType ydiType, boolean result) {

    }

    /**
     * Unread user messages arriving while this screen is open are ignored here as well.
     */
    @Override
    public void onReceiveUnreadUserMessage(UserMessage userMessage){

    }
}
