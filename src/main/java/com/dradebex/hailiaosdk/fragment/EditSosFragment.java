/*
 * Edits the user's emergency contact (name, mobile and mail), with the fields first filled from
 * MainApp. Saving needs Bluetooth online or an open network; the fields are then validated, copied
 * into sosName, sosMob and sosMail, and a progress dialog is shown that a 30-second timer cancels
 * if it is still open. With a network the change goes out by HTTP, and the reply is passed to
 * DradebexHandler's agent listeners through onReceiveChangeSOSResult. Otherwise it is sent as a
 * Beidou card message, gated by signal strength and by MainApp's send wait.
 * onReceiveChangeSOSResult closes the dialog and, on success, stores the values in MainApp.
 */
package com.dradebex.hailiaosdk.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dradebex.hailiaosdk.AgentListener;
import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.beidou.DradebexHandler;
import com.dradebex.hailiaosdk.constant.BdSignalType;
import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.util.CommonMethod;
import com.dradebex.hailiaosdk.util.DradebexMethod;
import com.dradebex.hailiaosdk.util.HttpUtil;
import com.dradebex.hailiaosdk.view.TextProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.core.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSosFragment extends BaseFragment implements View.OnClickListener {
	private EditText editTextName;
	private EditText editTextMob;
	private EditText editTextMail;
	private TextProgressDialog dlg;
	/**
	 * Values captured at the moment of saving, so the later result callback stores what was sent
	 * even if the fields have been edited since.
	 */
	private String sosName;
	private String sosMail;
	private String sosMob;

	@Override
	protected int getLayoutId() {
		return MResource.getIdByName(getActivity(), "layout",
				"hi_fragment_editsos");
	}

	@Override
	protected void viewsInit() {
		rootView.findViewById(getWidgetById("editsos_button_save"))
				.setOnClickListener(this);
		editTextName = (EditText) rootView
				.findViewById(getWidgetById("editsos_editText_name"));
		editTextMob = (EditText) rootView
				.findViewById(getWidgetById("editsos_editText_mob"));
		editTextMail = (EditText) rootView
				.findViewById(getWidgetById("editsos_editText_mail"));

		// One dialog is created here and reused on every save; the timeout and the result paths
		// both cancel it.
		dlg = new TextProgressDialog(getActivity());
		dlg.setTextView("正在设置...");
	}

	@Override
	protected void datasInit() {
		editTextName.setText(MainApp.getInstance().getSosName());
		editTextMail.setText(MainApp.getInstance().getSosMail());
		editTextMob.setText(MainApp.getInstance().getSosMob());
	}

	@Override
	public void showContents() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getWidgetById("editsos_button_save")) {

			// Saving needs at least one channel, an open network or an online Bluetooth link. When
			// the network is open, the HTTP path below is taken even if Bluetooth is also online.
			if (!MainApp.getInstance().bleOnline && !DradebexMethod.getInstance().isOpenNetwork(getActivity())) {
				MainApp.getInstance().showMsg("请先连接蓝牙登陆或开启网络");
				return;
			}

			if (inputValid()) {
				sosName = editTextName.getText().toString();
				sosMob = editTextMob.getText().toString();
				sosMail = editTextMail.getText().toString();
				dlg.show();

				// 30秒接收不到后台反馈取消等待窗口
				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (dlg.isShowing()) {
							dlg.cancel();
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showMsg("请求超时，请重试");
								}
							});
						}
					}
				}, 30000);

				// 移动网络
				if (DradebexMethod.getInstance().isOpenNetwork(getActivity())) {
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							// Sends the user's phone and the three values as key/value pairs under
							// the changeSos action; a null return is treated as a failed request.
							return HttpUtil.post("changeSos", "phone", MainApp.getInstance().getUserphone(), "sosName", sosName, "sosMob", sosMob, "sosMail", sosMail);
						}

						@Override
						protected void onPostExecute(String repJson) {
							if (repJson == null) {
								showMsg("修改失败，系统异常");
								dlg.cancel();
							} else {
								try {
									JSONObject obj = new JSONObject(repJson);
									// Any status other than OK counts as failure. Either way the
									// outcome is passed to every registered agent listener rather
									// than being handled here, and a reply without a status field
									// is caught as a JSONException.
									if (obj.getString("status").equals("OK")) {
										for (AgentListener agentListener : DradebexHandler.agentListeners) {
											agentListener
													.onReceiveChangeSOSResult(true);
										}

									} else {
										for (AgentListener agentListener : DradebexHandler.agentListeners) {
											agentListener
													.onReceiveChangeSOSResult(false);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showMsg("修改失败，系统异常");
									dlg.cancel();
								}
							}
						}
					}.execute((Void) null);
				}
				// 北斗网络
				else {
					// A non-zero sentWaitSec means the previous Beidou send is still inside its
					// wait period, so the request is refused and the remaining seconds are shown.
					if (MainApp.getInstance().sentWaitSec == 0) {
						// A bad signal cancels without sending. A weak signal still sends but
						// closes the dialog at once, while a normal signal keeps the dialog open
						// for the result.
						if (MainApp.getInstance().isBeidouSignCanSend() == BdSignalType.BDSIGNAL_BAD) {
							showMsg("当前北斗网络信号太弱，无法发送请求，建议将海聊终端移动到空旷向南的地方。");
							dlg.cancel();
							return;
						} else if (MainApp.getInstance().isBeidouSignCanSend() == BdSignalType.BDSIGNAL_WEAK) {
							showMsg("正在通过北斗发送请求，当前北斗网络信号较弱，建议将海聊终端移动到空旷向南的地方。");
							dlg.cancel();
						} else {
							showMsg("正在通过北斗发送请求,请稍等");
						}
						// The card message carries only the mobile and the name, not the mail.
						// After sending, a new wait timer starts so that the next send is held
						// back.
						DradebexHandler.getInstance().sendCardMessage(DradebexMethod.getInstance().castSetSosToCardMessageDto(sosMob, "", "", sosName, "", ""));
						MainApp.getInstance().startNewSentWaitSecTimer();
					} else {
						showMsg("发送频度未到，请等待" + MainApp.getInstance().sentWaitSec
								+ "秒");
						dlg.cancel();
					}

				}

			}

		}
	}

	/**
	 * Rejects, in order: a blank name, a name over 12 GB2312 bytes (each Chinese character counts
	 * as 2, so 6 fit), a mobile that CommonMethod.isMobile refuses, a blank mail, and a mail that
	 * fails emailCheck. Any exception rejects the input with a generic message.
	 */
	private boolean inputValid() {
		try {
			if (TextUtils.isEmpty(editTextName.getText().toString().trim())) {
				showMsg("请输入紧急联系人名称");
				return false;
			}
			if (editTextName.getText().toString().getBytes("gb2312").length > 12) {
				showMsg("名称长度不能超过10个字符（5个中文）");
				return false;
			}

			if (!CommonMethod.isMobile(editTextMob.getText().toString())) {
				showMsg("请输入正确的紧急联系人手机号码");
				return false;
			}
			if (TextUtils.isEmpty(editTextMail.getText().toString().trim())) {
				showMsg("请输入紧急联系人邮箱");
				return false;
			}
			if (!emailCheck(editTextMail.getText().toString().trim())) {
				showMsg("请输入正确的紧急联系人邮箱");
				return false;
			}
		} catch (Exception e) {
			showMsg("未知错误");
			return false;
		}

		return true;
	}

	@Override
	public void onReceiveUnreadUserMessage(UserMessage userMessage) {
		
	}

	@Override
	public void onReceiveChangeSOSResult(boolean result) {
		// Only success copies the submitted values into MainApp and closes the screen; on failure
		// the screen stays open so the user can retry.
		if (result) {
			dlg.cancel();
			showMsg("修改成功");
			MainApp.getInstance().setSosMail(sosMail);
			MainApp.getInstance().setSosName(sosName);
			MainApp.getInstance().setSosMob(sosMob);
			this.finish();
		} else {
			dlg.cancel();
			showMsg("系统出错，修改失败");
		}

	}

	private boolean emailCheck(String email) {
		try {
			Pattern p = Pattern
					.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			Matcher m = p.matcher(email);
			return m.matches();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The remaining overridden callbacks are empty, so those device events have no effect on this
	 * screen.
	 */
	@Override
	public void onBeidouLocationReceived2(boolean result) {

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
	public void onSoundSwitchReceived(boolean isOpen, boolean newMsgOn,
			boolean autoMsgOn, boolean safeMsgOn, boolean danYMsgOn,
			boolean lowPowerOn, boolean lowGOn, boolean powerOnOn, boolean bdNew) {
		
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
