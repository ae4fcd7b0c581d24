/*
 * Drives the app's login, connect and SOS-edit screens, and DradebexManager's network calls,
 * against a local SignInServer, then checks toasts, values stored in MainApp and the returned
 * LoginReceiptDto. setUp resets the shared DradebexHandler link and starts a new server for card
 * 412345 with balance 12.5 and the frequencies 60 and 300, which the receipts are expected to
 * echo. tearDown closes the screen, stops the server, drops the BLE link and restores
 * BaseHandler's protocol statics. SDK callbacks and toasts arrive on other threads or later looper
 * turns, so every check polls through await, which runs the main looper every 10 ms for up to 5
 * seconds. Callback results reach the test thread through the shared answer reference.
 */
package com.dradebex.hailiaosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dradebex.hailiaosdk.beidou.DradebexHandler;
import com.dradebex.hailiaosdk.beidou.DradebexManager;
import com.dradebex.hailiaosdk.constant.ActionParams;
import com.dradebex.hailiaosdk.dradebexListner.HlBindByNetCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlCommonNetCallback;
import com.dradebex.hailiaosdk.dto.LoginReceiptDto;
import com.dradebex.hailiaosdk.fragment.BDBLEHandler;
import com.dradebex.hailiaosdk.stub.BoxPeripheral;
import com.dradebex.hailiaosdk.stub.SignInServer;
import com.dradebex.hailiaosdk.util.BaseHandler;
import com.dradebex.hailiaosdk.util.BdCommonMethod;
import com.dradebex.hailiaosdk.util.SendByteUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * B12 and the network parts of S8, S9, S10: SMS code, bind, login check and SOS change against the
 * sign-in stand-in, through the screens and DradebexManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The card the server was built with; receipts and MainApp are expected to report it as the
     * server card number.
     */
    private static final String SERVER_CARD = "412345";

    private SignInServer server;
    private ActivityController<MainActivity> screen;
    /**
     * Written by SDK callbacks and read by the polling test thread. requestCode and bind clear it
     * first, so a result left by the previous call is never taken for the new one.
     */
    private final AtomicReference<Object> answer = new AtomicReference<Object>();

    @Before
    public void setUp() throws Exception {
        // Listeners left by an earlier test would otherwise still receive this test's events.
        DradebexHandler.agentListeners.clear();
        // the SDK's statics outlive a test: a fresh link and transport
        DradebexHandler.getInstance().onDisConnectBleSuccess();
        DradebexHandler.bdbleHandler = new BDBLEHandler(MainApp.getInstance(), DradebexHandler.getInstance());
        // Assigned only after start() returns, so if start throws, server stays null and tearDown
        // does not try to stop a server that never ran.
        SignInServer started = new SignInServer(SERVER_CARD, 12.5, 60, 300);
        started.start();
        server = started;
    }

    @After
    public void tearDown() {
        // Null when the test never opened an activity.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // sdkRequestsCodeAndBindsOverTheNetwork stops the server itself and sets this field to
        // null, so it is not stopped twice.
        if (server != null) {
            server.stop();
        }
        DradebexManager.getDradebexManager().disconnectBle();
        DradebexHandler.agentListeners.clear();
        // Sets the static protocol values back to 2 and H2 so that whatever a test left in them
        // does not reach the next test.
        BaseHandler.BDProtocol = 2;
        BaseHandler.mDradebexProtocalType = BaseHandler.DradebexProtocalType.DRADEBEX_PROTOCAL_H2;
    }

    @Test
    public void loginScreenRequestsTheSmsCode() throws Exception {
        MainActivity activity = open(ActionParams.LOGINFRAGMENT);
        text(activity, R.id.login_et_phone, "13800138000");
        activity.findViewById(R.id.login_btn_getcode).performClick();

        // The toast text is the signal that the SDK request has come back; only then is the code
        // known to the server.
        awaitToast("验证码已发送");
        assertNotNull(server.codeFor("13800138000"));
        final TextView button = (TextView) activity.findViewById(R.id.login_btn_getcode);
        // The button may be disabled on a later looper turn than the toast, so this polls instead
        // of checking once.
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return !button.isEnabled();
            }
        });
        assertFalse(button.isEnabled());
    }

    @Test
    public void loginScreenBindsOnlyWithTheIssuedCode() throws Exception {
        MainApp.getInstance().userCardNumber = "412001";
        MainActivity activity = open(ActionParams.LOGINFRAGMENT);
        text(activity, R.id.login_et_phone, "13800138001");
        text(activity, R.id.login_et_name, "王五");
        activity.findViewById(R.id.login_btn_getcode).performClick();
        awaitToast("验证码已发送");
        String code = server.codeFor("13800138001");

        // A code that cannot match must be refused, and the name typed on the screen must not be
        // stored.
        text(activity, R.id.login_et_psw, wrong(code));
        activity.findViewById(R.id.login_btn_login).performClick();
        awaitToast("用户名或密码不正确");
        assertNotEquals("王五", MainApp.getInstance().getName());

        // The same form with the issued code then binds, and the server's values land in MainApp.
        text(activity, R.id.login_et_psw, code);
        activity.findViewById(R.id.login_btn_login).performClick();
        awaitToast("绑定成功");
        assertEquals("13800138001", MainApp.getInstance().getUserphone());
        assertEquals("王五", MainApp.getInstance().getName());
        assertEquals(SERVER_CARD, MainApp.getInstance().getServerCardNumber());
        assertEquals(12.5f, MainApp.getInstance().getBalance(), 0);
        assertEquals("412001", MainApp.getInstance().getLastCardNumber());
    }

    @Test
    public void sdkRequestsCodeAndBindsOverTheNetwork() throws Exception {
        // requestCode returns either the success message or "errorCode:message", so one
        // assertEquals covers both outcomes.
        assertEquals("验证码已发送", requestCode("13800138002"));
        String code = server.codeFor("13800138002");
        // With a wrong code the failure callback sends back error code "ERROR", so the joined
        // string is "ERROR:验证码错误".
        assertEquals("ERROR:验证码错误", bind("13800138002", wrong(code), "412002"));

        LoginReceiptDto receipt = (LoginReceiptDto) bind("13800138002", code, "412002");
        assertTrue(receipt.isSuccess());
        assertEquals(SERVER_CARD, receipt.getServerCardNumber());
        assertEquals(12.5f, receipt.getBalance(), 0);
        assertEquals(60, receipt.getSosFreq());
        assertEquals(300, receipt.getLocationFreq());
        // sendBindRequestByNet is given no name here, and the receipt is expected to carry none.
        assertNull(receipt.getName());

        // no server: the "system error" branch
        server.stop();
        server = null;
        // With no server listening, getCheckCode is expected to fail with code "-1", which the
        // helper joins to "-1:系统异常".
        assertEquals("-1:系统异常", requestCode("13800138002"));
    }

    @Test
    public void connectScreenChecksLoginWhenTheCardChanged() throws Exception {
        // The server must know this phone bound to card 412003 before the box reports that card.
        String phone = "13800138003";
        requestCode(phone);
        bind(phone, server.codeFor(phone), "412003");
        MainApp.getInstance().setUserphone(phone);
        // Makes the shadow package manager report BLE, so the app treats the device as able to
        // scan.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        String address = "00:11:22:33:66:03";
        // BoxPeripheral answers at this address as the box would; attach must run before the
        // screen connects.
        BoxPeripheral box = new BoxPeripheral();
        box.attach(address);

        MainActivity activity = open(ActionParams.CONNECTFRAGMENT);
        // Gives the connect screen 100 ms of main-looper time to start scanning;
        // getSingleLeScanCallback needs a scan already registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reports the box as found, with RSSI -40 and an empty scan record.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback()
                .onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), -40, new byte[0]);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.connect_listView_connect);
        // Clicking the first row, which holds the only device found, starts the connection.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(box.awaitConnected(5000));
        // The app first asks for the version; the box answers only after that request has been
        // seen.
        assertNotNull(box.awaitFrame(BaseHandler.CMD_VERSION_OUT, 5000));
        // Version reply whose body is three zero bytes followed by "HLBOX1.0" encoded as hex.
        box.answer(frame("2456455258", "000000" + BdCommonMethod.castHanziStringToHexString("HLBOX1.0")));

        // a card other than the bound one: the server refuses, the box stays not logged in
        box.answer(frame("2449435858", card("412999") + "0000000000003C01000000"));
        // The second frame carries the card and the phone, with the phone encoded at width 5; the
        // pair sets off the app's login check against the server.
        box.answer(frame("2449445858", card("412999") + BdCommonMethod.castDcmStringToHexString(phone, 5)));
        // The check runs as a network task, so this waits until it has finished and its result has
        // been handled on the main looper.
        awaitTasks();
        // An empty last card number means the refused card was not recorded as logged in.
        assertEquals("", MainApp.getInstance().getLastCardNumber());

        // The same pair of frames, now with the bound card, which the server accepts.
        box.answer(frame("2449435858", card("412003") + "0000000000003C01000000"));
        box.answer(frame("2449445858", card("412003") + BdCommonMethod.castDcmStringToHexString(phone, 5)));
        awaitToast("已连接");
        assertEquals("412003", MainApp.getInstance().getLastCardNumber());
        assertTrue(MainApp.getInstance().bleOnline);
    }

    @Test
    public void editSosScreenChangesTheContactOnTheServer() throws Exception {
        // This phone was never bound on the server, so the first save must fail.
        MainApp.getInstance().setUserphone("13800138009");
        MainActivity activity = open(ActionParams.EDITSOSFRAGMENT);
        text(activity, R.id.editsos_editText_name, "李四");
        text(activity, R.id.editsos_editText_mob, "13900139000");
        text(activity, R.id.editsos_editText_mail, "li@example.com");

        // a phone the server has not bound: refused, nothing stored
        activity.findViewById(R.id.editsos_button_save).performClick();
        awaitToast("系统出错，修改失败");
        assertNotEquals("李四", MainApp.getInstance().getSosName());

        // Binding a new phone lets the server accept the same form on the second save.
        String phone = "13800138004";
        requestCode(phone);
        bind(phone, server.codeFor(phone), "412004");
        MainApp.getInstance().setUserphone(phone);
        activity.findViewById(R.id.editsos_button_save).performClick();
        awaitToast("修改成功");
        assertEquals("李四", MainApp.getInstance().getSosName());
        assertEquals("13900139000", MainApp.getInstance().getSosMob());
        assertEquals("li@example.com", MainApp.getInstance().getSosMail());
        // On success the screen closes itself.
        assertTrue(activity.isFinishing());

        // the server keeps it: the next bind returns the new contact
        requestCode(phone);
        // A fresh code is needed for each bind; the receipt shows the contact the server stored.
        LoginReceiptDto receipt = (LoginReceiptDto) bind(phone, server.codeFor(phone), "412004");
        assertEquals("李四", receipt.getSosName1());
        assertEquals("13900139000", receipt.getSosMob1());
    }

    /**
     * Keeps the controller in screen so tearDown can pause, stop and destroy it. setup() takes the
     * activity through create, start and resume, and the idle runs whatever those steps posted.
     */
    private MainActivity open(String action) {
        screen = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    private static void text(MainActivity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /**
     * Gives a code that is never equal to the given one: "000000" gives "000001", and any other
     * code gives "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "000001" : "000000";
    }

    /**
     * Card number encoded by BdCommonMethod.castDcmStringToHexString with width 3, as the box
     * frames carry it.
     */
    private static String card(String number) {
        return BdCommonMethod.castDcmStringToHexString(number, 3);
    }

    /** A binary box frame: head, length, body, check code. */
    private static byte[] frame(String head, String body) {
        // The length field counts the whole frame in bytes: head, the two length bytes, body and
        // the one check byte. For example, a 10-character head and a 12-character body give 5 + 2
        // + 6 + 1 = 14, written as "000E".
        int length = head.length() / 2 + 2 + body.length() / 2 + 1;
        // getCheckCode is given the hex without the check byte, and stringTObyte turns its result
        // into the bytes the box sends.
        return SendByteUtil.stringTObyte(BdCommonMethod.getCheckCode(head + String.format("%04X", length) + body));
    }

    private Object requestCode(String phone) throws InterruptedException {
        // Cleared first, so awaitAnswer waits for this call's callback and not an older one.
        answer.set(null);
        DradebexManager.getDradebexManager().getCheckCode(phone, new HlCommonNetCallback() {
            public void onSuccess(String message) {
                answer.set(message);
            }

            public void onFailed(String errorCode, String errorMessage) {
                // Failures come back as "errorCode:message", so callers compare a single string.
                answer.set(errorCode + ":" + errorMessage);
            }
        });
        return awaitAnswer();
    }

    private Object bind(String phone, String code, String card) throws InterruptedException {
        answer.set(null);
        DradebexManager.getDradebexManager().sendBindRequestByNet(phone, code, card, new HlBindByNetCallBack() {
            public void onSuccess(LoginReceiptDto loginReceiptDto) {
                answer.set(loginReceiptDto);
            }

            public void onFailed(String errorCode, String message) {
                answer.set(errorCode + ":" + message);
            }
        });
        return awaitAnswer();
    }

    /**
     * Returns null when no callback arrives within 5 seconds, and the caller's assertion then
     * fails.
     */
    private Object awaitAnswer() throws InterruptedException {
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return answer.get() != null;
            }
        });
        return answer.get();
    }

    private static void awaitToast(final String text) throws InterruptedException {
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // Only the most recent toast is compared, so a later toast hides an earlier one.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After a timeout this assertion fails and shows the toast that was actually last.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Until no network task runs and its result has been handed to the main looper. */
    private static void awaitTasks() throws InterruptedException {
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // The network tasks run on threads named "afinal-AsyncTask", so the wait holds
                // while any thread with that name is alive.
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread.getName().equals("afinal-AsyncTask") && thread.isAlive()) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Hands the finished tasks' posted results to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Every wait shares the same 5000 ms limit.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Robolectric's main looper runs only when it is idled, so callbacks posted to it run
            // here on the test thread; the 10 ms sleep lets the network threads make progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle runs anything posted after the final check. await itself never fails on a
        // timeout; callers assert afterwards.
        ShadowLooper.idleMainLooper();
    }
}
