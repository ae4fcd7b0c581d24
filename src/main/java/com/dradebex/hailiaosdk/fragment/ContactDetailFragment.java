/*
 * Shows one contact, looked up by the id in the hosting activity's intent, and offers editing or
 * opening a chat. Each of the three chat entries sends the contact and a MsgType to the
 * ActionParams.CHATFRAGMENT action. It then sets result code 100 on the activity and finishes. The
 * Beidou callbacks are all empty here.
 */
package com.dradebex.hailiaosdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.constant.ActionParams;
import com.dradebex.hailiaosdk.constant.MsgType;
import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dao.ContactDao;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.entity.Contact;
import com.dradebex.hailiaosdk.entity.UserMessage;

public class ContactDetailFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Reloaded in every onResume, so changes made on the edit screen show on return.
	 */
	private Contact contact;
	private TextView textViewName;
	private TextView textViewMob;

	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(), "layout", "hi_fragment_contact_detail");
	}

	@Override
	protected void viewsInit() {
		textViewName=(TextView)rootView.findViewById(getWidgetById("contact_textview_name"));
		textViewMob=(TextView)rootView.findViewById(getWidgetById("contact_textview_mob"));

		rootView.findViewById(getWidgetById("contact_layout_sms")).setOnClickListener(this);
		rootView.findViewById(getWidgetById("contact_layout_wechat")).setOnClickListener(this);
		rootView.findViewById(getWidgetById("contact_lay_detail_info")).setOnClickListener(this);
		rootView.findViewById(getWidgetById("contact_edit")).setOnClickListener(this);
        rootView.findViewById(getWidgetById("contact_layout_beidou")).setOnClickListener(this);
	}

	@Override
	protected void datasInit() {

	}

	@Override
	public void showContents() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// A missing extra gives 0. If no contact is found for the id, the screen finishes instead
		// of filling the views.
		long contactId=getActivity().getIntent().getLongExtra("contactId", 0);
		contact=ContactDao.getInstance().getContactById(contactId);
		if (contact==null) {
			finish();
		}else {
			textViewMob.setText(contact.getPhone());
			textViewName.setText(contact.getName());

		}
	}

	@Override
	public void onClick(View v) {
		// Separate ifs, each comparing the clicked view against a different widget name. The edit
		// button and the detail row both open the editor.
		if (v.getId()==getWidgetById("contact_edit")) {
			editContact();

		}
		if (v.getId()==getWidgetById("contact_lay_detail_info")) {
			editContact();

		}
		if (v.getId()==getWidgetById("contact_layout_sms")) {
			// Chat by SMS: the contact travels as a serializable extra with MsgType.MSG_TOSMS.
			Bundle bundlesms = new Bundle();
			bundlesms.putSerializable("contact", contact);
			bundlesms.putSerializable("msgType", MsgType.MSG_TOSMS);
			Intent intentsms = new Intent();
			intentsms.setAction(ActionParams.CHATFRAGMENT);
			intentsms.putExtras(bundlesms);
			startActivity(intentsms);
			// The caller gets result code 100 before this screen finishes.
			getActivity().setResult(100);
			finish();
		}
		if (v.getId()==getWidgetById("contact_layout_wechat")) {
			Bundle bundlewechat = new Bundle();
			bundlewechat.putSerializable("contact", contact);
			// Same flow as SMS but with MsgType.MSG_TOMOB.
			bundlewechat.putSerializable("msgType", MsgType.MSG_TOMOB);
			Intent intentwechat = new Intent();
			intentwechat.setAction(ActionParams.CHATFRAGMENT);
			intentwechat.putExtras(bundlewechat);
			startActivity(intentwechat);
			getActivity().setResult(100);
			finish();
		}
        if (v.getId()==getWidgetById("contact_layout_beidou")) {
            Bundle bundlebeidou = new Bundle();
            bundlebeidou.putSerializable("contact", contact);
            // Same flow with MsgType.MSG_TOBD.
            bundlebeidou.putSerializable("msgType", MsgType.MSG_TOBD);
            Intent intent = new Intent();
            intent.setAction(ActionParams.CHATFRAGMENT);
            intent.putExtras(bundlebeidou);
            startActivity(intent);
            getActivity().setResult(100);
            finish();
        }
	}

	private void editContact() {
		Intent editIntent=new Intent();
		// The edit mode is passed as the enum's string form and the contact by id, not as an
		// object. This screen stays open, so onResume reloads the contact afterward.
		editIntent.putExtra("editContactType", EditContactFragment.EditContactType.EDITCONTACT_EDIT.toString());
		editIntent.setAction(ActionParams.EDITCONTACTFRAGMENT);
		editIntent.putExtra("contactId", contact.getId());
		startActivity(editIntent);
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

	@Override
	public void onReceiveUnreadUserMessage(UserMessage userMessage) {

	}


}
