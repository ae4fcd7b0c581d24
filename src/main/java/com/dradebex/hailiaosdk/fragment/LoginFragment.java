/*
 * Drives the phone-binding screen: the user can request an SMS code, bind a phone number, name and
 * code to the current card, or clear the locally stored identity. A login click checks the input
 * and network, shows the progress dialog, arms a 30 second timeout, and posts the bind request on
 * a background task. The reply is turned into a LoginReceiptDto and passed to the registered
 * listeners, and this class's own receipt callback writes the profile into MainApp and
 * DradebexHandler. The single progress dialog is shared by the timeout, the reply handler and the
 * receipt callback, and whichever reaches it first closes it.
 */
package com.dradebex.hailiaosdk.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dradebex.hailiaosdk.AgentListener;
import com.dradebex.hailiaosdk.MResource;
import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.beidou.DradebexHandler;
import com.dradebex.hailiaosdk.constant.CountryCodeType;
import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.LoginReceiptDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.util.CommonMethod;
import com.dradebex.hailiaosdk.util.DradebexMethod;
import com.dradebex.hailiaosdk.util.HttpUtil;
import com.dradebex.hailiaosdk.view.ConfigDialog;
import com.dradebex.hailiaosdk.view.TextProgressDialog;

import net.tsz.afinal.core.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen that binds a phone number to the device. It checks the reply and hands the receipt
 * to every listener in DradebexHandler.agentListeners, then stores the returned profile in MainApp.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Widgets are looked up once in viewsInit, so every later method assumes viewsInit has already
     * run.
     */
    EditText etPhone, etName, etPsw;
    Button btnLogin, btnCancel;
    Button btnGetCode;
    TextProgressDialog dlg;
    /**
     * Trimmed field text captured by onPause and written back by onResume, so typed input survives
     * the fragment being paused; each stays null until the first pause.
     */
    private String name,psd,phone;
    ConfigDialog configDialog;

    @Override
    protected int getLayoutId() {
        // The layout id is resolved by resource type and name through MResource rather than
        // through a generated R constant.
        return MResource.getIdByName(getActivity(), "layout", "hi_fragment_login");
    }

    @Override
    protected void viewsInit() {
        etPhone = (EditText) rootView.findViewById(getWidgetById("login_et_phone"));
        etName = (EditText) rootView.findViewById(getWidgetById("login_et_name"));
        etPsw = (EditText) rootView.findViewById(getWidgetById("login_et_psw"));
        btnLogin = (Button) rootView.findViewById(getWidgetById("login_btn_login"));
        btnCancel = (Button) rootView.findViewById(getWidgetById("login_btn_cancel"));
        btnGetCode=(Button)rootView.findViewById(getWidgetById("login_btn_getcode"));
        // One dialog is created here and reused for every login attempt, so isShowing() tells
        // whether an attempt is still pending.
        dlg = new TextProgressDialog(getActivity());
        dlg.setTextView("正在登录...");
    }

    @Override
    protected void datasInit() {
        // This only works after viewsInit, because all three buttons must already be found; clicks
        // on any of them are routed to onClick below.
        btnLogin.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
    }

    @Override
    public void showContents() {
        // Prefills the fields with the phone and name stored after the last successful bind.
        etPhone.setText(MainApp.getInstance().getUserphone());
        etName.setText(MainApp.getInstance().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each saved value is restored only if a pause has already set it, so text typed before a
        // pause replaces the prefilled values.
        if(name != null){
            etName.setText(name);
        }
        if(psd != null){
            etPsw.setText(psd);
        }
        if(phone != null){
            etPhone.setText(phone);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Values are trimmed here, so restored text loses any leading or trailing spaces.
        psd = etPsw.getText().toString().trim();
        name = etName.getText().toString().trim();
        phone = etPhone.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // The three click branches are separate if statements, but each one compares against a
        // different button id, so at most one of them runs per click.
        if(v.getId() == btnGetCode.getId()){
            String countryCode = CountryCodeType.CODE_CHINA.toString();
            String finalphone = etPhone.getText().toString().trim();
            // No request is sent unless CommonMethod.isMobile accepts the trimmed number;
            // otherwise the user is asked to fill in the phone first.
            if(CommonMethod.isMobile(finalphone)){
                new AsyncTask<Void, Void, String>(){
                    @Override
                    protected String doInBackground(Void... params) {
                        // Runs off the UI thread; onPostExecute then handles the returned string
                        // on the UI thread, where showMsg and the countdown start are called.
                        return HttpUtil.post("checkCode", "phone", finalphone);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // A null reply and a reply that fails to parse both end with the same hint
                        // to check for a public network connection.
                        if(s!=null){
                            try {
                                JSONObject obj = new JSONObject(s);
                                // getBoolean throws JSONException when result is missing or not a
                                // boolean, which lands in the catch below rather than the
                                // server-message branch.
                                boolean codeSent = obj.getBoolean("result");
                                if(codeSent){

                                    // The countdown starts only when the server reports the code
                                    // was sent, so a refused request leaves the button enabled.
                                    startCodeThread();
                                    showMsg("验证码已发送");
                                }else{
                                    showMsg(obj.getString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMsg("获取验证码失败，请检查是否在公网环境下");
                            }

                        }else{
                            showMsg("获取验证码失败，请检查是否在公网环境下");
                        }
                    }
                }.execute((Void) null);
            }else{
                showMsg("请先填写手机号码");
            }
        }
        if(v.getId() == btnCancel.getId()){
            // Clearing the binding asks for confirmation first, and the buttons are wired after
            // show() on this new dialog instance.
            configDialog=new ConfigDialog(getActivity(), "注销后需在公网下重新绑定，确定吗？","取消","确定");
            configDialog.show();
            configDialog.button_yes.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // Blanks only the stored name and phone in MainApp; the fields on screen and
                    // the values saved for onResume are left as they are.
                    MainApp.getInstance().setName("");
                    MainApp.getInstance().setUserphone("");
                    showMsg("注销成功");
                    configDialog.dismiss();
                }
            });
            configDialog.button_no.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    configDialog.dismiss();
                }
            });

        }
        if (v.getId() == btnLogin.getId()) {
            String phone = etPhone.getText().toString().trim();
            String psw = etPsw.getText().toString().trim();
            String name = etName.getText().toString().trim();
            // Phone and code must both be non-empty after trimming, while the name may be empty; a
            // network check then runs before any dialog or request.
            if (phone.length() <= 0 || psw.length() <= 0) {
                showMsg("请先填写手机号和验证码");
            } else {
                //  检查网络状态
                if (DradebexMethod.getInstance().isOpenNetwork(getActivity())) {
                      /*正在登陆的进度对话框*/
                    dlg.show();
                    //  若连接超时给出超时提示
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This fires 30 * 1000 = 30000 ms after login starts. It cancels the
                            // dialog and shows a timeout only if no receipt, null reply or JSON
                            // parse failure has closed it yet.
                            if (dlg.isShowing()) {
                                dlg.cancel();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMsg("操作超时");
                                    }
                                });
                            }
                        }
                    }, 30 * 1000);

                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {

                            // The typed name and code are sent together with the card number held
                            // in MainApp, so the bind is tied to the card currently in use.
                            return HttpUtil.post("bind", "phone", phone, "name", name, "code", psw, "card", MainApp.getInstance().userCardNumber);
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            // A null reply closes the dialog at once, so the pending 30 second
                            // timeout later finds it hidden and shows nothing.
                            if (s == null) {
                                dlg.cancel();
                                showMsg("系统异常");
                            } else {
                                try {
                                    LoginReceiptDto loginReceiptDto = new LoginReceiptDto();
                                    JSONObject obj = new JSONObject(s);
                                    // A reply with no status or message key throws JSONException
                                    // and falls to the catch; any status other than OK is treated
                                    // as a refused bind.
                                    if (obj.getString("status").equals("OK")) {
                                        loginReceiptDto.setSuccess(true);
                                        loginReceiptDto.setMessage(obj.getString("message"));
                                        // This name comes from the server and shadows the typed
                                        // name sent in the request, and only the server's value
                                        // goes into the receipt.
                                        String name = obj.getJSONObject("result").getString("name");
                                        String sosName = obj.getJSONObject("result").getString("sosName");
                                        String sosMail = obj.getJSONObject("result").getString("sosMail");
                                        String sosMob = obj.getJSONObject("result").getString("sosMob");
                                        String serverCardNumber=obj.getJSONObject("result").getString("serverCardNumber");
                                        // The balance goes through a string to become a float,
                                        // e.g. a JSON balance of 12.5 becomes "12.5" and then
                                        // 12.5f.
                                        float balance= Float.valueOf(String.valueOf(obj.getJSONObject("result").getDouble("balance")));
                                        int sosFreq=obj.getJSONObject("result").getInt("sosFreq");
                                        int locationFreq=obj.getJSONObject("result").getInt("locationFreq");

                                        // The server sends the text "null" for unset fields, and
                                        // these ternaries map it to a real null, e.g. sosMob
                                        // "null" becomes null while "13800000000" is kept.
                                        loginReceiptDto.setName("null".equals(name) ? null : name);
                                        loginReceiptDto.setSosMob1("null".equals(sosMob) ? null : sosMob);
                                        loginReceiptDto.setSosName1("null".equals(sosName) ? null : sosName);
                                        loginReceiptDto.setBalance(balance);
                                        loginReceiptDto.setSosFreq(sosFreq);
                                        loginReceiptDto.setServerCardNumber(serverCardNumber);
                                        loginReceiptDto.setLocationFreq(locationFreq);

                                        // The dialog is not closed on this path; it stays up until
                                        // a listener such as onReceiveRegisterreceipt cancels it,
                                        // or the timeout fires.
                                        for (AgentListener agentListener : DradebexHandler.agentListeners) {
                                            agentListener.onReceiveRegisterreceipt(loginReceiptDto);
                                        }
                                    } else {
                                        // On failure only success and message are set, so the
                                        // numeric fields keep the LoginReceiptDto defaults.
                                        loginReceiptDto.setSuccess(false);
                                        loginReceiptDto.setMessage(obj.getString("message"));
                                        for (AgentListener agentListener : DradebexHandler.agentListeners) {
                                            agentListener.onReceiveRegisterreceipt(loginReceiptDto);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A malformed reply is reported the same way as a null reply
                                    // and also closes the dialog, so the timeout message is
                                    // skipped.
                                    dlg.cancel();
                                    showMsg("系统异常");
                                }

                            }
                        }
                    }.execute((Void) null);
                } else {
                    showMsg("无信号，请在有网络情况下尝试");
                }
            }

        }
    }

    /**
     * Schedules two checksjsc calls on delayHandler, first with 1 after 1000 ms and then with 60
     * after 4000 ms.
     */
    private void checkBeidouTime() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DradebexHandler.getInstance().checksjsc(1);
            }
        }, 1000);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DradebexHandler.getInstance().checksjsc(60);
            }
        }, 4000);

    }

    /**
     * 开始获取验证码倒计时
     */
    private void startCodeThread() {
        // Each call starts a new thread with its own seconds counter, which disables the code
        // button and rewrites its label once per second for about a minute.
        new Thread() {
            int seconds = 0;

            @Override
            public void run() {
                // Since seconds starts at 0 in every new thread, this guard only stops run from
                // restarting the countdown inside the same thread.
                if (seconds != 0) {
                    return;
                }
                seconds = 60;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnGetCode.setEnabled(false);
                    }
                });
                roll();
            }

            // roll calls itself after each one-second sleep instead of looping; an interrupt
            // during the sleep ends the countdown with the button still disabled.
            private void roll() {
                if (seconds > 0) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The decrement happens on the UI thread, so the first label reads
                            // "59s后重新获取" and the background check of seconds sees the new value
                            // after the sleep.
                            btnGetCode.setText("" + (--seconds) + "s后重新获取");
                        }
                    });
                    try {
                        Thread.sleep(1000);
                        roll();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // If the fragment has been detached, the thread ends without touching the
                    // button, because getActivity() would give nothing to post to.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnGetCode.setEnabled(true);
                            btnGetCode.setText("短信收取验证码");
                        }
                    });
                }
            }

        }.start();
    }

    /**
     * An empty body, so unread user messages are ignored on this screen.
     */
    @Override
    public void onReceiveUnreadUserMessage(UserMessage userMessage) {

    }

    /*登录返回数据：登录状态，用户个人信息， 登录结果*/
    @Override
    public void onReceiveRegisterreceipt(LoginReceiptDto loginReceiptDto) {
        // Both branches cancel the shared dialog, so a receipt arriving before 30 seconds prevents
        // the timeout message.
        if (loginReceiptDto.isSuccess()) {
            dlg.cancel();
            showMsg("绑定成功");
            // The user id comes from the phone field at receipt time, not from the server reply,
            // so editing the field during the request changes what gets stored.
            String phone = etPhone.getText().toString().trim();//  手机号
            DradebexHandler.getInstance().setUserId(phone);//设置用户id(手机号)
            MainApp.getInstance().setUserphone(phone);
            MainApp.getInstance().setBalance(loginReceiptDto.getBalance());
            MainApp.getInstance().setName(loginReceiptDto.getName());
            MainApp.getInstance().setSosName(loginReceiptDto.getSosName1());
            MainApp.getInstance().setSosMob(loginReceiptDto.getSosMob1());
            // The SOS frequency is passed as text, e.g. sosFreq 10 becomes "10", together with the
            // server card number from the reply.
            DradebexHandler.getInstance().setSosParams(loginReceiptDto.getServerCardNumber(), String.valueOf(loginReceiptDto.getSosFreq()));//设置sos参数
            MainApp.getInstance().setServerCardNumber(loginReceiptDto.getServerCardNumber());
            // The card the bind was made with is recorded as the last card, so a later card can be
            // compared against it.
            MainApp.getInstance().setLastCardNumber(MainApp.getInstance().userCardNumber);//记录上次卡号

        } else {
            // Any refused bind shows the same fixed message, and the server's own message in the
            // receipt is not displayed.
            dlg.cancel();
            showMsg("用户名或密码不正确");
        }
    }

    /**
     * Every override from here to the end has an empty body, so this screen ignores location,
     * trail, SOS, device setting and satellite events.
     */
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


}
