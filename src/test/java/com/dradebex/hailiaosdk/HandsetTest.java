/*
 * Drives the handset API end to end inside Robolectric: the test writes the module's power state
 * to system settings, builds the services the SDK asks Android to start, reads what the SDK writes
 * to SerialPort and feeds module replies back through SerialPort.answer. Callbacks arrive on SDK
 * threads, so they add to a shared blocking queue that the test polls with timeouts. Serial writes
 * are drained with takeWritten and gathered as hex until an expected fragment appears. Each test
 * must call connect, or connectHandset followed by startServices, before using the manager, and
 * tearDown ends the services and restores the statics that handset mode changes.
 */
package com.dradebex.hailiaosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.dradebex.hailiaosdk.beidou.DradebexHandler;
import com.dradebex.hailiaosdk.beidou.HandsetManager;
import com.dradebex.hailiaosdk.constant.ActionParams;
import com.dradebex.hailiaosdk.constant.CardType;
import com.dradebex.hailiaosdk.constant.MsgType;
import com.dradebex.hailiaosdk.constant.RdLaunchResult;
import com.dradebex.hailiaosdk.dradebexListner.HlGetCardInfoCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlGetMachineInfoCallBack;
import com.dradebex.hailiaosdk.dradebexListner.HlOnMsgReceive;
import com.dradebex.hailiaosdk.dradebexListner.HlSendCustomCallBack;
import com.dradebex.hailiaosdk.dto.CardInfoDto;
import com.dradebex.hailiaosdk.dto.CardMessageDto;
import com.dradebex.hailiaosdk.dto.CardZdxxDto;
import com.dradebex.hailiaosdk.dto.TobuluLogicDto;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.service.BDService;
import com.dradebex.hailiaosdk.service.LocationUploadService;
import com.dradebex.hailiaosdk.util.BaseHandler;
import com.dradebex.hailiaosdk.util.BdCommonMethod;
import com.dradebex.hailiaosdk.util.SendByteUtil;
import com.hwasmart.hwabd.SerialPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Jobs H1-H6: the L600 handset through HandsetManager and the manifest's SOS receiver, on the
 * serial-port stand-in. The test plays the Beidou module (SerialPort.answer / takeWritten) and
 * Android (it builds the services the SDK asked to start, and powers the module up).
 */
@RunWith(RobolectricTestRunner.class)
public class HandsetTest {
    /**
     * Prefix of the broadcast actions other apps use to reach BDService.
     */
    private static final String BRIDGE = "com.dradebex.handsetsdk.service.BDService.";
    /**
     * The IC check and system check commands as hex; BDService writes them in this order each time
     * it starts, so startServices waits for the two together.
     */
    private static final String ICJC = BdCommonMethod.castBytesToHexString(SendByteUtil.OUT_ICCHECK_ICJC);
    private static final String XTZJ = BdCommonMethod.castBytesToHexString(SendByteUtil.OUT_SYSTEM_XTZJ);

    private Application app;
    private HandsetManager manager;
    private ServiceController<BDService> bdService;
    private ServiceController<LocationUploadService> uploadService;
    /**
     * Collects callback results of any type from SDK threads; tests poll it with a timeout and
     * cast to the type they expect.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = HandsetManager.getDradebexManager();
        // Drops whatever earlier tests left in the serial buffer, so awaitWritten sees only this
        // test's bytes.
        SerialPort.takeWritten();
    }

    @After
    public void tearDown() throws Exception {
        if (uploadService != null) {
            // Closes the network upload before the service is destroyed, so no socket keeps
            // sending into the next test.
            uploadService.get().closeNetUpload();
            uploadService.destroy();
        }
        if (bdService != null) {
            bdService.destroy();
        }
        // the box tests share these statics
        BaseHandler.BDProtocol = 2;
        BaseHandler.mDradebexProtocalType = BaseHandler.DradebexProtocalType.DRADEBEX_PROTOCAL_H2;
        // The field is private, so reflection puts the handler back out of handset mode for the
        // tests that follow.
        Field isHandset = DradebexHandler.class.getDeclaredField("isHandset");
        isHandset.setAccessible(true);
        isHandset.setBoolean(DradebexHandler.getInstance(), false);
    }

    /** H1: power-up request, services started by connectHandset, card and status, disconnect and reconnect. */
    @Test
    public void connectReadsCardAndStatusAndDisconnects() throws Exception {
        // The module starts off, so connecting must request power-up; the broadcast checked below
        // carries that request.
        setPower(0);
        manager.connectHandset(app);
        idle();
        assertEquals("on", lastBroadcast("android.intent.action.bd_powerchange").getStringExtra("onoff"));
        setPower(1); // the module reports it is powered
        startServices();

        HlGetCardInfoCallBack cardInfo = new HlGetCardInfoCallBack() {
            public void onSuccess(CardInfoDto cardInfoDto) { results.add(cardInfoDto); }
            public void onFailed(String error) { results.add(error); }
        };
        manager.getCardInfo(cardInfo);
        // getCardInfo writes the IC check and then waits for the reply this test sends next.
        awaitWritten(ICJC);
        // $ICXX: card 412345, frequency 60 s, level 3
        SerialPort.answer(frame("2449435858", "064AB9" + "00" + "000000" + "00" + "003C" + "03" + "00" + "0000"));
        // The reply is parsed off the test thread, so the result is awaited for up to 5 s; a null
        // here would fail on the next line.
        CardInfoDto card = (CardInfoDto) results.poll(5, TimeUnit.SECONDS);
        assertEquals("412345", card.getCardNumber());
        assertEquals(60, card.getSendFreq());
        assertEquals(CardType.LEVEL3, card.getCardType());

        manager.getMachineInfo(new HlGetMachineInfoCallBack() {
            public void onSuccess(CardZdxxDto cardZdxxDto) { results.add(cardZdxxDto); }
            public void onFailed(String error) { results.add(error); }
        });
        awaitWritten(XTZJ);
        // $ZJXX: card 412345, battery 80, beams 4 3 2 1 0 0
        SerialPort.answer(frame("245A4A5858", "064AB9" + "00" + "00" + "50" + "00" + "040302010000"));
        CardZdxxDto status = (CardZdxxDto) results.poll(5, TimeUnit.SECONDS);
        assertEquals("412345", status.getCardNumber());
        // 0x50 in the battery byte is 80.
        assertEquals(80, status.getkWh());
        assertEquals(4, status.getCardGlzkDto().getBs1());
        // The status reply also updates MainApp's beam fields, which the signal rating reads.
        assertEquals(4, MainApp.getInstance().gl1);

        manager.disconnectHandset(app);
        // Disconnecting asks Android to stop BDService and broadcasts the power-off request.
        assertEquals(BDService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("off", lastBroadcast("android.intent.action.bd_powerchange").getStringExtra("onoff"));
        // The services were built by the test, so the test ends them and nulls the fields so
        // tearDown does not destroy them twice.
        bdService.destroy();
        uploadService.destroy();
        bdService = null;
        uploadService = null;
        manager.getCardInfo(cardInfo);
        // The failure is added before getCardInfo returns, which is why this poll needs no
        // timeout.
        assertTrue(results.poll() instanceof String); // onFailed: no longer linked

        // a later connect opens the port again
        manager.connectHandset(app);
        idle();
        // Both check commands are written again, which shows the reconnect opened the port anew.
        startServices();
    }

    /** H2: the current fix, and its upload over Beidou to a server card until stopped. */
    @Test
    public void locationComesFromTheFixAndUploadsByBeidou() throws Exception {
        connect();
        // The simulated GPS fix is what getLocation must return.
        Location fix = fix(39.9087, 116.3975);
        Location location = manager.getLocation();
        assertEquals(fix.getLatitude(), location.getLatitude(), 1e-9);
        assertEquals(fix.getLongitude(), location.getLongitude(), 1e-9);

        manager.uploadLocationByBD("400001", 1);
        assertTrue(manager.isUploading());
        // $TXSQ to card 400001 (061A81) carrying longitude and latitude x 1e7
        String sent = awaitWritten("2454585351");
        assertTrue(sent, sent.contains("46061A81"));
        // Longitude then latitude, each times 1e7 as eight hex digits: 116.3975 gives 1163975000.
        assertTrue(sent, sent.contains(String.format("%08X%08X", 1163975000L, 399087000L)));
        manager.stopBDUpload();
        assertFalse(manager.isUploading());
    }

    /** H3: JT808 over TCP to the caller's server: 0x0102 on connect, then 0x0200 with the fix. */
    @Test
    public void uploadsByNetToTheGivenServer() throws Exception {
        // Port 0 lets the system pick a free port; the 10 s accept timeout makes a missing
        // connection fail instead of hanging.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        try {
            connect();
            fix(31.25, 121.5);
            manager.uploadLocationByNet("127.0.0.1", server.getLocalPort(), "13800138000");
            Socket socket = server.accept();
            socket.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(socket.getInputStream());

            ByteBuffer power = readJt808(in);
            assertEquals(0x0102, power.getShort(0));
            // Head bytes 4 to 9 hold the phone as six BCD bytes, padded with a leading zero to
            // twelve digits.
            assertEquals("013800138000", BdCommonMethod.castBytesToHexString(Arrays.copyOfRange(power.array(), 4, 10)));
            ByteBuffer gps = readJt808(in);
            assertEquals(0x0200, gps.getShort(0));
            // The head is 12 bytes; in the location body the latitude starts at offset 8 and the
            // longitude at 12, both in millionths of a degree: 31.25 gives 31250000.
            assertEquals(31250000, gps.getInt(12 + 8)); // degrees x 1e6
            assertEquals(121500000, gps.getInt(12 + 12));

            manager.stopNetUpload();
            // Reading to the end of the stream shows the stop closed the socket; otherwise read
            // times out after 10 s and the test fails.
            while (in.read() != -1) {
                // frames sent before the stop took effect
            }

            // a fix whose coordinates hold 0x7E and 0x7D arrives escaped; the service's end ends the upload
            uploadService.destroy();
            // A new service instance, since the previous one was destroyed.
            uploadService = Robolectric.buildService(LocationUploadService.class).create();
            // Times 1e6 these coordinates contain the bytes 0x7E and 0x7D, which the sender must
            // escape and readJt808 must undo.
            fix(31.227472, 121.470304); // 0x01DC7E50, 0x073D7D60
            manager.uploadLocationByNet("127.0.0.1", server.getLocalPort(), "13800138000");
            socket = server.accept();
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            assertEquals(0x0102, readJt808(in).getShort(0));
            gps = readJt808(in);
            assertEquals(31227472, gps.getInt(12 + 8));
            assertEquals(121470304, gps.getInt(12 + 12));
            uploadService.destroy();
            uploadService = null;
            // After the service is destroyed the server must see the end of the stream within 10
            // s; each read before that is a frame still being sent.
            long end = System.currentTimeMillis() + 10000;
            while (in.read() != -1) {
                assertTrue("still sending after the service ended", System.currentTimeMillis() < end);
            }
        } finally {
            // Closing the server in finally frees the port even when an assertion fails.
            server.close();
        }
    }

    /** H4: custom messages sent as text and bytes with their feedback, and received. */
    @Test
    public void customMessagesAreSentAndReceived() throws Exception {
        connect();
        // Both outcomes go to the queue with a prefix, so one poll tells which callback ran.
        HlSendCustomCallBack callBack = new HlSendCustomCallBack() {
            public void onSuccess(String message) { results.add("ok " + message); }
            public void onFailed(String errorMessage) { results.add("failed " + errorMessage); }
        };
        manager.sendCustomMsg("400001", "北斗", callBack);
        // The length field after the card counts bits: four content bytes give 32, 0x0020.
        assertTrue(awaitWritten("2454585351").contains("46061A81" + "0020" + "00" + "B1B1B6B7"));
        // The last four bytes of the reply repeat the last four of the sent frame's head; the byte
        // before them is 00 here and 01 below, which the SDK reports as success and as an unknown
        // failure.
        SerialPort.answer(frame("24464B5858", "064AB9" + "00" + "54585351")); // $FKXX success
        assertEquals("ok " + RdLaunchResult.SUCCESS.str(), results.poll(5, TimeUnit.SECONDS));

        manager.sendCustomMsg("400001", new byte[] {0x01, 0x7F, (byte) 0xA0}, callBack);
        // Three bytes give 24 bits, 0x0018, and raw bytes are written as given.
        assertTrue(awaitWritten("2454585351").contains("46061A81" + "0018" + "00" + "017FA0"));
        SerialPort.answer(frame("24464B5858", "064AB9" + "01" + "54585351")); // $FKXX failed
        assertEquals("failed " + RdLaunchResult.FAILUNKNOWN.str(), results.poll(5, TimeUnit.SECONDS));

        // Only messages the SDK does not take as its own reach this listener.
        manager.setHlOnCustomMsgReceive(cardMessageDto -> results.add(cardMessageDto));
        // $TXXX to 412345 from 400002: 4 bytes that are none of the SDK's own messages
        SerialPort.answer(frame("2454585858", "064AB9" + "46" + "061A82" + "0000" + "0020" + "11223344" + "00"));
        CardMessageDto received = (CardMessageDto) results.poll(5, TimeUnit.SECONDS);
        assertEquals("400002", received.getFromCardNumber());
        assertEquals("412345", received.getToCardNumber());
        assertEquals("11223344", received.getContent());

        manager.setHlOnMsgReceive(new HlOnMsgReceive() {
            public void onMsgReceived(UserMessage userMessage) { results.add(userMessage); }
            public void onTobuluLogicReceived(TobuluLogicDto tobuluLogicDto) { results.add(tobuluLogicDto); }
        });
        // $TXXX carrying Tobulu logic data C3D4
        SerialPort.answer(frame("2454585858", "064AB9" + "46" + "061A82" + "0000" + "0028" + "0000E7C3D4" + "00"));
        TobuluLogicDto logic = (TobuluLogicDto) results.poll(5, TimeUnit.SECONDS);
        assertEquals(MsgType.DATA_LOGIC_2, logic.getMsgType());
        assertEquals("C3D4", logic.getContentHexStr());
    }

    /** H5: other apps write hex or GB2312 text and the IC check to the port; reads and the close are broadcast. */
    @Test
    public void broadcastBridgeWritesAndBroadcastsReads() throws Exception {
        final BlockingQueue<Intent> heard = new LinkedBlockingQueue<Intent>();
        BroadcastReceiver otherApp = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { heard.add(intent); }
        };
        shadowOf(app).grantPermissions("com.dradebex.hailiaosdk.permission.BD_SERIALPORT"); // as the other apps hold it
        IntentFilter filter = new IntentFilter(BRIDGE + "BD_SENDMESSAGE_DEVELOPER");
        filter.addAction(BRIDGE + "BD_SERVICE_CLOSE");
        app.registerReceiver(otherApp, filter);
        connect();

        // With isString true the text is written as its GB2312 bytes, which awaitWritten below
        // compares as hex.
        app.sendBroadcast(new Intent(BRIDGE + "BD_SENDMESSAGE_SERVICEDEVELOPER")
                .putExtra("service_developer", "$CCICA,0,00北斗").putExtra("isString", true));
        idle();
        awaitWritten(BdCommonMethod.castBytesToHexString("$CCICA,0,00北斗".getBytes(Charset.forName("GB2312"))));
        // With isString false the extra is parsed as hex; the lower-case input shows up as the
        // upper-case hex the converter returns.
        app.sendBroadcast(new Intent(BRIDGE + "BD_SENDMESSAGE_SERVICEDEVELOPER")
                .putExtra("service_developer", "2456455251000b0000003f").putExtra("isString", false));
        idle();
        awaitWritten("2456455251000B0000003F");
        // A broadcast without extras must not keep the service from handling the broadcast that
        // follows.
        app.sendBroadcast(new Intent(BRIDGE + "BD_SENDMESSAGE_SERVICEDEVELOPER")); // no extras: nothing to write
        idle();
        app.sendBroadcast(new Intent(BRIDGE + "BD_SENDMESSAGE_ICJC"));
        idle();
        // The IC check request writes both the IC and the system check, in that order.
        awaitWritten(ICJC + XTZJ);

        byte[] read = "$BDXYZ,1,2*30\r\n".getBytes(Charset.forName("GB2312"));
        // Whatever the module sends is forwarded to other apps under the developer action.
        SerialPort.answer(read);
        Intent broadcast = awaitBroadcast(heard);
        assertEquals(BRIDGE + "BD_SENDMESSAGE_DEVELOPER", broadcast.getAction());
        assertEquals(new String(read, "GB2312"), new String(broadcast.getByteArrayExtra("buffer_developer"), "GB2312"));
        // 512 bytes fill the read buffer at once, and the broadcast must carry all of them.
        byte[] full = new byte[512]; // a read that fills the whole buffer
        Arrays.fill(full, (byte) '0');
        SerialPort.answer(full);
        assertEquals(512, awaitBroadcast(heard).getByteArrayExtra("buffer_developer").length);

        // Destroying the service tells other apps the port is closed.
        bdService.destroy();
        bdService = null;
        assertEquals(BRIDGE + "BD_SERVICE_CLOSE", awaitBroadcast(heard).getAction());
    }

    /** H6: another app's SOS broadcast starts the handset and shows the SOSing dialog; confirm stops it. */
    @Test
    public void sosBroadcastStartsHandsetAndConfirmStopsIt() throws Exception {
        // The module is reported as powered, so the SOS path needs no power-up request.
        setPower(1);
        app.sendBroadcast(new Intent(ActionParams.HANDSETSOS));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("正在SOS"));
        // Nothing is started before a fix exists.
        assertNull(shadowOf(app).peekNextStartedService());

        Location fix = fix(39.9087, 116.3975);
        // Advances the main looper's clock by a second, so work that the SOS path posted with a
        // delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        idle();
        Intent sos = awaitStarted(LocationUploadService.class);
        assertEquals(ActionParams.HANDSETSOS, sos.getAction());
        // The upload service is created and started with the SOS intent, as Android would deliver
        // it.
        uploadService = Robolectric.buildService(LocationUploadService.class, sos).create().startCommand(0, 1);
        bdService = Robolectric.buildService(BDService.class, awaitStarted(BDService.class)).create();
        // Starting BDService makes the SDK start the upload service once more; that start is taken
        // here so later checks see no stale intent.
        awaitStarted(LocationUploadService.class); // the handset's own start of the running service
        // $TXSQ whose content is the SOS upload with the fix
        String sent = awaitWritten("2454585351");
        // The content begins 34 hex digits, 17 bytes, past the start of the head, and an SOS
        // upload begins with these three bytes.
        assertTrue(sent, sent.startsWith("0000EE", sent.indexOf("2454585351") + 34));
        // The fix's coordinates times 1e7, rounded, as in the Beidou upload of H2.
        assertTrue(sent, sent.contains(String.format("%08X%08X", Math.round(fix.getLongitude() * 1e7), Math.round(fix.getLatitude() * 1e7))));

        // Confirming the dialog stops BDService first and the upload service second.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BDService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LocationUploadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        uploadService.destroy();
        uploadService = null;
        // Drains the frames written before the stop, so only later writes are checked.
        SerialPort.takeWritten();
        Thread.sleep(3500); // longer than one round of the SOS loop
        // Had the SOS loop kept running, a new message frame would have been written during the
        // sleep.
        assertFalse(BdCommonMethod.castBytesToHexString(SerialPort.takeWritten()).contains("2454585351"));
    }

    // ---- the test's parts of Android and of the Beidou module ----

    private void connect() throws Exception {
        // The module is powered from the start, so no power request is awaited.
        setPower(1);
        manager.connectHandset(app);
        idle();
        startServices();
    }

    /** Builds the services the SDK asked to start, as Android would; BDService then checks card and status. */
    private void startServices() throws Exception {
        // Each service is built with the exact intent the SDK asked to start, BDService first
        // because it is started first; creating BDService leads to both check commands being
        // written.
        bdService = Robolectric.buildService(BDService.class, awaitStarted(BDService.class)).create();
        uploadService = Robolectric.buildService(LocationUploadService.class, awaitStarted(LocationUploadService.class)).create();
        awaitWritten(ICJC + XTZJ);
    }

    private Intent awaitStarted(Class<?> service) throws InterruptedException {
        // Services may be started from SDK threads, so the started-service queue is polled for up
        // to 5 s.
        long end = System.currentTimeMillis() + 5000;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Fails with the service's name when nothing was started, and on the class check when
        // another service was started first.
        assertNotNull(service.getSimpleName() + " not started", intent);
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** What the app wrote to the port, as hex, once it holds part. */
    private String awaitWritten(String part) throws InterruptedException {
        // takeWritten drains the port's buffer, so every drained byte is kept and searched
        // together; a fragment split across two drains is still found.
        StringBuilder written = new StringBuilder();
        long end = System.currentTimeMillis() + 5000;
        while (written.indexOf(part) < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            written.append(BdCommonMethod.castBytesToHexString(SerialPort.takeWritten()));
        }
        assertTrue(part + " not written: " + written, written.indexOf(part) >= 0);
        return written.toString();
    }

    /**
     * The receiver is called on the main looper, so it is idled between checks; a null after 5 s
     * fails at the caller.
     */
    private Intent awaitBroadcast(BlockingQueue<Intent> heard) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (heard.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        return heard.poll();
    }

    /** A module frame: head, two-byte length of the whole frame, body, check byte. */
    private static byte[] frame(String head, String body) {
        // Counts bytes: head and body are hex, two digits a byte, plus two length bytes and one
        // check byte; a 5-byte head and a 14-byte body give 22, written as 0016.
        int length = (head.length() + 4 + body.length()) / 2 + 1;
        // getCheckCode appends the check byte's hex, and stringTObyte turns the whole hex string
        // into bytes.
        return SendByteUtil.stringTObyte(BdCommonMethod.getCheckCode(head + String.format("%04X", length) + body));
    }

    /**
     * One JT808 frame: 0x7E, head (id, body length, phone, serial), body, check, 0x7E, where 0x7D 0x02
     * and 0x7D 0x01 stand for 0x7E and 0x7D; returns head and body.
     */
    private static ByteBuffer readJt808(DataInputStream in) throws Exception {
        // A frame must start with 0x7E; bytes are then read up to the closing 0x7E.
        assertEquals(0x7E, in.readUnsignedByte());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.readUnsignedByte(); b != 0x7E; b = in.readUnsignedByte()) {
            // An escaped pair becomes 0x7C plus the second byte: 0x7D 0x02 gives 0x7E and 0x7D
            // 0x01 gives 0x7D.
            bytes.write(b == 0x7D ? 0x7C + in.readUnsignedByte() : b);
        }
        byte[] frame = bytes.toByteArray();
        // Head bytes 2 and 3 give the body length; with the 12-byte head and one check byte the
        // unescaped frame must match it exactly.
        assertEquals(12 + ByteBuffer.wrap(frame).getShort(2), frame.length - 1);
        byte check = 0;
        // The check is the XOR of every byte before it.
        for (int i = 0; i < frame.length - 1; i++) {
            check ^= frame[i];
        }
        assertEquals(check, frame[frame.length - 1]);
        // The check byte is dropped, so offsets into the result are head offsets, with the body
        // from 12.
        return ByteBuffer.wrap(Arrays.copyOf(frame, frame.length - 1));
    }

    private Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Robolectric's LocationManager passes this fix to the registered listeners and keeps it
        // as the provider's last known location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return location;
    }

    private void setPower(int on) {
        // Holds the module's power state as the test reports it: 1 powered, 0 off.
        Settings.System.putInt(app.getContentResolver(), "beidou_power_on", on);
    }

    /** The newest broadcast with this action the app has sent (within 5 s). */
    private Intent lastBroadcast(String action) throws InterruptedException {
        Intent last = null;
        long end = System.currentTimeMillis() + 5000;
        while (last == null && System.currentTimeMillis() < end) {
            // The list is copied because SDK threads may broadcast while it is walked; the last
            // match wins, so the newest broadcast is returned.
            for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
                if (action.equals(intent.getAction())) {
                    last = intent;
                }
            }
            Thread.sleep(10);
        }
        assertNotNull(action, last);
        return last;
    }

    private static void idle() {
        // Runs all main-looper work that is due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
