/*
 * Lets the user add a new contact or edit or delete an existing one, with the mode taken from the
 * "editContactType" intent extra. viewsInit binds the widgets and click listeners. datasInit then
 * fills them from the intent or from the stored contact, and onResume refreshes the country label
 * and zone button from the MainApp singleton, which also holds the country code used when saving.
 * onClick validates the input, refuses a phone already held by another contact, writes through
 * ContactDao and renames any matching RecentChat. Deleting first asks for confirmation, then also
 * removes the recent chat and the messages for that phone.
 */
package com.dradebex.hailiaosdk.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.constant.CountryCodeType;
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
import com.dradebex.hailiaosdk.view.ConfigDialog;

public class EditContactFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Distinguishes creating a contact from editing one; the mode arrives as the constant's name
     * in an intent extra and is parsed back by getFromString.
     */
    public enum EditContactType {
        EDITCONTACT_ADD, EDITCONTACT_EDIT;
        /**
         * Matches the string exactly against each constant's name, so "EDITCONTACT_EDIT" gives
         * EDITCONTACT_EDIT; any other text gives null, and then neither the add nor the edit
         * branch in datasInit and onClick runs.
         */
        public static EditContactType getFromString(String val) {
            if (val.equals(EDITCONTACT_ADD.toString()))
                return EDITCONTACT_ADD;

            if (val.equals(EDITCONTACT_EDIT.toString()))
                return EDITCONTACT_EDIT;
            return null;
        }
    }

    /**
     * Set once in datasInit and read again on every save click to choose between inserting and
     * updating.
     */
    private EditContactType editContactType;
    private EditText editTextName;
    private EditText editTextMob;
    private TextView textViewTitle;
    private TextView textViewPhone;
    /**
     * Shows the country name held in MainApp, while buttonCountry shows its zone number; both are
     * rewritten in datasInit and again in onResume.
     */
    private TextView tvCountry;

    private Button buttonDelete;
    private Button buttonSave;
    private Button buttonCountry;

    @Override
    protected int getLayoutId() {
        // Looks up the layout id by resource type and name instead of using a compiled constant.
        return MResource.getIdByName(getActivity(), "layout",
                "hi_fragment_editcontact");
    }

    @Override
    protected void viewsInit() {
        textViewTitle = (TextView) rootView
                .findViewById(getWidgetById("editcontact_textview_title"));
        tvCountry = (TextView) rootView
                .findViewById(getWidgetById("editcontact_text_country"));
        editTextName = (EditText) rootView
                .findViewById(getWidgetById("editcontact_edittext_name"));
        editTextMob = (EditText) rootView
                .findViewById(getWidgetById("editcontact_edittext_phone"));
        textViewPhone = (TextView) rootView
                .findViewById(getWidgetById("editcontact_textview_phone"));

        buttonDelete = (Button) rootView
                .findViewById(getWidgetById("editcontact_button_delete"));
        buttonSave = (Button) rootView
                .findViewById(getWidgetById("editcontact_button_save"));
        buttonCountry = (Button) rootView
                .findViewById(getWidgetById("editcontact_btn_choosecountry"));

        buttonCountry.setOnClickListener(this);
        buttonDelete.setOnClickListener(this);
        buttonSave.setOnClickListener(this);
    }

    @Override
    protected void datasInit() {
        // The mode and, for editing, the contact id come from the hosting activity's intent, not
        // from fragment arguments.
        String editContactTypeStr = getActivity().getIntent().getStringExtra(
                "editContactType");
        editContactType = EditContactType.getFromString(editContactTypeStr);
        if (editContactType == EditContactType.EDITCONTACT_ADD) {
            buttonDelete.setVisibility(View.GONE);
            textViewTitle.setText("新增联系人");
            // An optional phone extra pre-fills the number and locks the field so it cannot be
            // changed; without the extra the field stays empty and editable.
            String phone = getActivity().getIntent().getStringExtra("phone");
            if (!TextUtils.isEmpty(phone)) {
                editTextMob.setText(phone);
                editTextMob.setEnabled(false);
            }
            editTextMob.setVisibility(View.VISIBLE);
            textViewPhone.setVisibility(View.VISIBLE);
        } else if (editContactType == EditContactType.EDITCONTACT_EDIT) {
            long contactId = getActivity().getIntent().getLongExtra(
                    "contactId", 0);
            // The contact is loaded by the id passed in the intent; its stored country code is the
            // name of a CountryCodeType constant, as written by the save handler.
            Contact c = ContactDao.getInstance().getContactById(contactId);

            String country = c.getCountryCode();
            // A stored code is turned back into the enum, and its display name, its zone number
            // and the enum itself are copied into MainApp, where onResume and the save handler
            // read them. With no stored code the label and button are blanked, but countryCodeType
            // keeps whatever value MainApp already held.
            if (country != null) {
                MainApp.getInstance().country = CountryCodeType
                        .valueOf(country).nameValue();
                MainApp.getInstance().zoneNumber = CountryCodeType
                        .valueOf(country).codeValue();
                MainApp.getInstance().countryCodeType = CountryCodeType.valueOf(country);
            } else {
                MainApp.getInstance().country = "";
                MainApp.getInstance().zoneNumber = "";
            }
            tvCountry.setText(MainApp.getInstance().country);
            buttonCountry.setText(MainApp.getInstance().zoneNumber);
            editTextName.setText(c.getName());
            editTextMob.setText(c.getPhone());
            buttonDelete.setVisibility(View.VISIBLE);
            textViewTitle.setText("编辑联系人");
            // The phone field is hidden in edit mode, so the phone saved is the one loaded above
            // unless the field is changed in code.
            editTextMob.setVisibility(View.GONE);
            textViewPhone.setVisibility(View.GONE);
        }

    }

    @Override
    public void showContents() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the shared country and zone every time the fragment resumes, so a value changed
        // in MainApp while this screen was paused is shown on return.
        tvCountry.setText(MainApp.getInstance().country);
        buttonCountry.setText(MainApp.getInstance().zoneNumber);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonSave.getId()) {
            // Nothing is written unless inputValid passes; on failure it shows its own message.
            if (inputValid()) {
                Contact contact = null;
                if (editContactType == EditContactType.EDITCONTACT_ADD) {
                    contact = new Contact();
                    contact.setName(editTextName.getText().toString().trim());
                    contact.setAdmin(MainApp.getInstance().getUserphone());
                    // The country code is stored as the enum's name so that datasInit can restore
                    // it with valueOf.
                    contact.setCountryCode(MainApp.getInstance().countryCodeType
                            .toString());
                    contact.setPhone(editTextMob.getText().toString().trim());

                    // A new contact is refused when any stored contact already has the same phone;
                    // the message names that contact and nothing is saved.
                    String phone = contact.getPhone();
                    Contact c = ContactDao.getInstance()
                            .getContactByPhone(phone);
                    if (c != null) {
                        showMsg("通讯录已存在手机号码为" + phone + "的联系人"
                                + c.getName());
                        return;
                    }
                    contact = ContactDao.getInstance().saveUserContact(
                            contact);// 新增联系人返回实体赋值给变量
                } else if (editContactType == EditContactType.EDITCONTACT_EDIT) {
                    long contactId = getActivity().getIntent().getLongExtra(
                            "contactId", 0);
                    contact = ContactDao.getInstance()
                            .getContactById(contactId); // 如果是编辑联系人从数据库查询
                    // 验证手机号码是否已存在联系人中
                    String phone = editTextMob.getText().toString().trim();
                    Contact c = ContactDao.getInstance().getContactByPhone(
                            phone);
                    // If the contact found by phone has a different id, another contact already
                    // owns the number and the save stops. When the number is unchanged, the lookup
                    // returns the edited contact itself and the check passes.
                    if (c.getId() != contactId) {
                        showMsg("通讯录已存在手机号码为" + phone + "的联系人"
                                + c.getName());
                        return;
                    }

                    contact.setPhone(phone);

                    contact.setName(editTextName.getText().toString().trim());
                    contact.setCountryCode(MainApp.getInstance().countryCodeType
                            .toString());

                    ContactDao.getInstance().updateUserContact(contact);// 更新编辑内容
                }

                // In either mode, any recent chat keyed by the contact's phone is renamed so that
                // the chat list shows the new name.
                RecentChat recentChat = RecentChatDao.getInstance()
                        .getRencentChatByChatTo(contact.getPhone());
                if (recentChat != null) {
                    recentChat.setName(contact.getName());
                    RecentChatDao.getInstance()
                            .updateRecentChat(recentChat);
                }

                showMsg("保存成功");
                this.finish();
            }
        }
        if (v.getId() == buttonDelete.getId()) {
            // Deletion waits for confirmation: the dialog's yes button does the work and its no
            // button only dismisses it.
            final ConfigDialog d = new ConfigDialog(getActivity(),
                    "删除联系人，同时删除与该联系人的聊天记录", "取消", "确定");
            d.show();
            d.button_yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    long contactId = getActivity().getIntent()
                            .getLongExtra("contactId", 0);

                    // The contact is read first because its phone is the key for removing the
                    // recent chat and the messages before the contact row itself is deleted.
                    Contact contact = ContactDao.getInstance()
                            .getContactById(contactId);

                    RecentChat recentChat = RecentChatDao.getInstance()
                            .getRencentChatByChatTo(contact.getPhone());
                    if (recentChat != null) {// 如果和当前删除的联系人有聊天记录的话，一同删除
                        RecentChatDao.getInstance().deleteRecentChat(recentChat);
                    }

                    UserMessageDao.getInstance().deleteUserMessages(
                            contact.getPhone());
                    ContactDao.getInstance().deleteUserContact(contact);
                    showMsg("成功删除");
                    // The fragment is finished before the dialog is dismissed, and both happen
                    // only after all three deletions have returned.
                    EditContactFragment.this.finish();
                    d.dismiss();
                }
            });
            d.button_no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });
        }

    }

    /**
     * Checks run in order and stop at the first failure, which shows its own message: a name that
     * is blank after trimming, a name over 12 bytes in GB2312, and a blank phone. Any exception,
     * such as an unsupported charset, also shows an error and rejects the input.
     */
    private boolean inputValid() {
        try {
            if (TextUtils.isEmpty(editTextName.getText().toString().trim())) {
                showMsg("请输入名称");
                return false;
            }
            // The limit counts the GB2312 bytes of the untrimmed name, where each Chinese
            // character takes 2 bytes and each ASCII character 1. So 6 Chinese characters (12
            // bytes) pass, while 7 (14 bytes) or 13 letters are refused.
            if (editTextName.getText().toString().getBytes("gb2312").length > 12) {
                showMsg("名称长度不能超过12个字符");
                return false;
            }

            if (TextUtils.isEmpty(editTextMob.getText().toString().trim())) {
                showMsg("请输入手机号码");
                return false;
            }

        } catch (Exception e) {
            showMsg("未知错误");
            return false;
        }

        return true;
    }

    /**
     * These overridden device and message callbacks have empty bodies, so the events they report
     * change nothing on this screen.
     */
    @Override
    public void onBeidouLocationReceived2(boolean result) {
    }

    @Override
    public void onReceiveUnreadUserMessage(UserMessage userMessage) {
    }

    @Override
    public void onBeidouStartEmSosReceived(boolean result) {
    }

    @Override
    public void onBeidouStopEmSosReceived(boolean result) {
    }

    @Override
    public void onBeidouSetTrailParamsReceived(boolean result) {
    }

    @Override
    public void onBeidouLocationUpLoadParamsReceived(String serverNumber,
                                                     String interval, boolean isOpen) {
    }

    @Override
    public void onBeidouStartUpLoadLocationResult(boolean result) {
    }

    @Override
    public void onBeidouStopUpLoadLocationResult(boolean result) {
    }

    @Override
    public void onTrailReceived(CardLocationDto cardLocationDto) {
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
    public void onSoundSwitchReceived(boolean soundSwitchOn,
                                      boolean newMsgOn, boolean aotuRead, boolean safe,
                                      boolean sos, boolean signal, boolean lowPower,
                                      boolean powerOnCheck, boolean trail) {
    }

    @Override
    public void onSoundVolumeReceived(String volume) {
    }

    @Override
    public void onVibrationReceived(boolean isOpen) {
    }

    @Override
    public void onH3LevelUpFeedBack(boolean result) {
    }

    @Override
    public void onH3UseridAndServerNumberReceived(String userId,
                                                  String serverNumber) {
    }

    @Override
    public void onGpsSatelliteInfoReceived(GpsSatelliteDto gpsSatellite) {
    }

    @Override
    public void onYDIReceived(YDIType ydiType, boolean isYDI) {
    }

}
