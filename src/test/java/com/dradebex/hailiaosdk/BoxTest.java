/*
 * Drives the SDK's box commands end to end under Robolectric. Each test connects DradebexManager
 * to a BoxPeripheral at its own address, waits for the frame the SDK writes, feeds the box an
 * answer frame, and then checks the callback, the agent listeners and the stored state. text()
 * frames text sentences in GBK with '*', a checksum and CRLF; bin() frames binary commands through
 * BdCommonMethod.getCheckCode; txr() wraps an incoming short message. Rec turns any callback
 * interface into a proxy that logs each call as its name followed by its arguments. setUp resets
 * the SDK's static link, handler and listener list before every test, and tearDown restores the
 * static protocol settings.
 */
package com.dradebex.hailiaosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Looper;

import com.dradebex.hailiaosdk.beidou.*;
import com.dradebex.hailiaosdk.constant.*;
import com.dradebex.hailiaosdk.dao.*;
import com.dradebex.hailiaosdk.dradebexListner.*;
import com.dradebex.hailiaosdk.dto.*;
import com.dradebex.hailiaosdk.entity.RecentChat;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.fragment.BDBLEHandler;
import com.dradebex.hailiaosdk.listener.BDBLEListener;
import com.dradebex.hailiaosdk.protocal.H3Encrypt;
import com.dradebex.hailiaosdk.service.DradebexService;
import com.dradebex.hailiaosdk.stub.BoxPeripheral;
import com.dradebex.hailiaosdk.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The box jobs (B1-B11, G1) through DradebexManager on the box stand-in: the frame the app writes
 * and the result the SDK computes from the answer frame the test hands the box.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {
    /**
     * Commands and answers are GBK bytes, and awaitCmd decodes what the app wrote with the same
     * charset.
     */
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * TX is the start of every short-message command to the server card, SERVER with a leading 0,
     * and the tests append the payload hex to it.
     */
    private static final String ME = "13800138000", PEER = "13900139000", SERVER = "412345", TX = "$CCTXA,0412345,1,1,";
    /**
     * The manager is a process-wide singleton, so state from one test carries into the next unless
     * setUp clears it.
     */
    private final DradebexManager sdk = DradebexManager.getDradebexManager();
    /**
     * agent is registered in every setUp and counts every broadcast event of the whole test.
     */
    private final Rec agent = new Rec();
    private BoxPeripheral box;
    private MainApp app;

    @Before
    public void setUp() {
        // tearDown is reused here, so each test starts with the default protocol and an empty
        // listener list whatever ran before.
        tearDown();
        app = MainApp.getInstance();
        app.setUserphone(ME);
        app.setServerCardNumber(SERVER);
        // the SDK's statics outlive a test: a fresh link and transport for each
        DradebexHandler.getInstance().onDisConnectBleSuccess();
        DradebexHandler.bdbleHandler = new BDBLEHandler(app, DradebexHandler.getInstance());
        // Registered after the reset, so agent's counts cover only this test.
        DradebexHandler.agentListeners.add(agent.as(AgentListener.class));
    }

    @After
    public void tearDown() {
        DradebexHandler.agentListeners.clear();
        // b2 switches the protocol type through version answers and b9 sets BDProtocol to 4, so
        // both are put back to 2 and H2 after each test.
        BaseHandler.BDProtocol = 2;
        BaseHandler.mDradebexProtocalType = BaseHandler.DradebexProtocalType.DRADEBEX_PROTOCAL_H2;
    }

    @Test
    public void b1ConnectDisconnectReconnectAndNoLink() throws Exception {
        assertTrue(sdk.isSdkInitComplete());
        Rec link = connect("AA:00:00:00:00:01");
        assertEquals("连接成功", link.only("onConnectSuccess"));
        sdk.disconnectBle();
        // The disconnect callback is checked only after the main looper is idled, so work posted
        // to it has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("连接已断开", link.arg("onDisconnect"));
        assertFalse(app.bleOnline);

        // the app's own reconnect to the last box
        app.bleaddress = "AA:00:00:00:00:01";
        // The test expects startConnectBle to clear this flag once the link is up.
        app.isRepeatConnecting = true;
        box = new BoxPeripheral();
        box.attach(app.bleaddress);
        app.startConnectBle();
        assertTrue(box.awaitConnected(5000));
        assertTrue(app.bleOnline);
        assertFalse(app.isRepeatConnecting);
        // Two connect events: one from connect() and one from this reconnect, because agent stays
        // registered for the whole test.
        assertEquals(2, agent.named("onBeidouConnectSuccess"));

        // the box drops the link: commands fail at once
        box.disconnect();
        assertFalse(app.bleOnline);
        assertEquals(2, agent.named("onBeidouDisconnectSuccess"));
        // With the link down, both commands must fail at once instead of waiting for an answer.
        Rec version = new Rec(), send = new Rec();
        sdk.checkVersion(version.as(HlGetVersionCallBack.class));
        assertEquals("蓝牙未连接", version.only("onFailed"));
        sdk.sendBeidouMsg(MsgType.MSG_TOBD, PEER, null, "x", send.as(HlSendMessageCallBack.class));
        assertFalse(((SendMsgResult) send.arg("onSendCallBack")).isSuccess());
        assertEquals(RdLaunchResult.BLEDISCONNECTED, send.arg("onLaunchResult"));
    }

    @Test
    public void b2VersionSetsTheProtocol() throws Exception {
        connect("AA:00:00:00:00:02");
        // Each row pairs a version string the box reports with the protocol type the SDK must
        // choose. The rows run in order, so each answer replaces the type set by the row before
        // it.
        String[][] cases = {{"HLH3_V2.1", "DRADEBEX_PROTOCAL_H3"}, {"BONARF_E_H1.0", "DRADEBEX_PROTOCAL_H2"},
                {"HL_V1.0", "DRADEBEX_PROTOCAL_H1"}};
        for (String[] c : cases) {
            Rec cb = new Rec();
            sdk.checkVersion(cb.as(HlGetVersionCallBack.class));
            // The version query is found by its hex start and must then equal CMD_VERSION_OUT byte
            // for byte.
            assertEquals(BaseHandler.CMD_VERSION_OUT, BoxPeripheral.hex(box.awaitFrame("2456455251", 5000)));
            String v = hex(c[0]);
            // The length field is 11 plus the version's byte count, written as two bytes by dec();
            // when v holds 9 bytes this is 20.
            box.answer(bin("2456455258" + dec("" + (11 + v.length() / 2), 2) + "000000" + v));
            assertEquals(c[0], cb.only("onSuccess"));
            assertEquals(c[1], BaseHandler.mDradebexProtocalType.name());
        }
        // One version event per row also reaches the agent listener.
        assertEquals(3, agent.named("onReceiveBeidouVersion"));
        // junk before a frame: "24" across two bytes, a cut inside the header, a cut inside the length
        String v = hex("HL_V1.0"), frame = BdCommonMethod.getCheckCode("2456455258" + dec("" + (11 + v.length() / 2), 2) + "000000" + v);
        for (String junk : new String[]{"0241", "00".repeat(18), "00".repeat(14)}) {
            Rec cb = new Rec();
            sdk.checkVersion(cb.as(HlGetVersionCallBack.class));
            box.awaitFrame("2456455251", 5000);
            box.answer(SendByteUtil.stringTObyte(junk + frame));
            // The junk prefix is the assertion message, so a failure names the prefix that broke
            // parsing.
            assertEquals(junk, "HL_V1.0", cb.only("onSuccess"));
        }
        // H1 speaks the binary command set
        sdk.getCardInfo(new Rec().as(HlGetCardInfoCallBack.class));
        // The last row left the H1 type in force, so card info goes out as the binary command
        // CMD_CARDINFO_OUT.
        assertEquals(BaseHandler.CMD_CARDINFO_OUT, BoxPeripheral.hex(box.awaitFrame("2449434A43", 5000)));
    }

    @Test
    public void b3CardInfoAndTerminalStatus() throws Exception {
        connect("AA:00:00:00:00:03");
        Rec card = new Rec(), zd = new Rec();
        sdk.getCardInfo(card.as(HlGetCardInfoCallBack.class));
        // reply() waits for the query, then answers with the card sentence; the asserts expect the
        // card number, a send frequency of 60 and CardType.LEVEL3 from it.
        reply("$CCICA,0,00", "$BDICI,0412345,00000001,2000000,060,3,N,0");
        CardInfoDto info = (CardInfoDto) card.only("onSuccess");
        assertEquals("0412345", app.userCardNumber);
        assertEquals(60, app.sendFreq);
        assertEquals(CardType.LEVEL3, app.cardType);
        // An equal CardInfoDto reaches the agent listener as well as the callback.
        assertEquals(info, agent.arg("onReceiveBeidouCardInfo"));

        sdk.getMachineInfo(zd.as(HlGetMachineInfoCallBack.class));
        reply("$CCHDA", "$BDHDX,0412345,123456789012345,1,80,0,1,3,2,4,3,2,0,0,0,0,0,0,0,5");
        CardZdxxDto status = (CardZdxxDto) zd.only("onSuccess");
        assertEquals(80, status.getkWh());
        assertEquals(5, status.getMsgCache());
        assertEquals(2, app.gl3);
        assertEquals(BdSignalType.BDSIGNAL_GOOD, status.getBeamStatus());
        assertEquals(status, agent.arg("onReceiveBeidouZdxx"));
        // power status 3 is the second power-fault code
        Rec fault = new Rec();
        sdk.getMachineInfo(fault.as(HlGetMachineInfoCallBack.class));
        // This matches the first answer except for the field after 80, which goes from 0 to 3.
        reply("$CCHDA", "$BDHDX,0412345,123456789012345,1,80,3,1,3,2,4,3,2,0,0,0,0,0,0,0,5");
        assertEquals(PowerStatusType.ERROR2, ((CardZdxxDto) fault.only("onSuccess")).getPowerStatusType());
    }

    @Test
    public void b4UserIdServerNumberAndSos() throws Exception {
        connect("AA:00:00:00:00:04");
        Rec cb = new Rec();
        sdk.setUserIdAndServerNumber(ME, SERVER, cb.as(HlSetUserIdCallBack.class));
        // The command carries an encrypted body, so only its start is matched and the written text
        // is returned for decoding.
        String sent = reply("$CCIDS,", "$BDYDI,IDS,Y");
        assertEquals(ME, cb.only("onSuccess"));
        // The encrypted part runs from index 7, just past "$CCIDS,", up to the '*' before the
        // checksum.
        String enc = sent.substring(7, sent.indexOf('*'));
        // Decrypting must give back the user number and server number inside the fixed padding the
        // SDK adds around them.
        assertEquals("0000" + ME + "0" + SERVER + "90", H3Encrypt.decUseridAndServernumber(enc));

        // These calls go straight to the handler singleton with no callback, so only the written
        // commands are checked.
        DradebexHandler.getInstance().setUserId(PEER);
        awaitCmd("$CCIDS," + PEER);
        DradebexHandler.getInstance().setSosParams(SERVER, "300");
        awaitCmd("$CCSOS," + SERVER + ",300");

        // a write the link cannot start ends its command; the next command still goes out
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:00:00:00:00:04")).getBluetoothGatts();
        // The most recent gatt for this address is the live connection.
        ShadowBluetoothGatt gatt = shadowOf(gatts.get(gatts.size() - 1));
        // Until it is set back to 0, writes on this gatt cannot start, so the next setUserId
        // command ends without reaching the box.
        gatt.setWriteCharacteristicResult(1);
        DradebexHandler.getInstance().setUserId(ME);
        // Waits up to 5 seconds for each thread whose class is nested in BDBLEHandler, so the
        // failed command has finished before the next one is queued.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == BDBLEHandler.class) {
                t.join(5000);
            }
        }
        gatt.setWriteCharacteristicResult(0);
        DradebexHandler.getInstance().setSosParams(SERVER, "600");
        // Once writes work again, the next command must reach the box in full.
        awaitCmd("$CCSOS," + SERVER + ",600");
    }

    @Test
    public void b5BeidouTimeGpsFixAndSatellites() throws Exception {
        connect("AA:00:00:00:00:05");
        Rec time = new Rec(), gps = new Rec();
        sdk.getBeidouTime(time.as(HlGetBeidouTimeCallBack.class));
        // The ZDA sentence's time, day, month and year fields must become the yyyy-MM-dd HH:mm:ss
        // string that both listeners receive.
        reply("$CCRMO,ZDA,2,60", "$BDZDA,1,083015.00,15,12,2026,00,00");
        assertEquals("2026-12-15 08:30:15", time.only("onSuccess"));
        assertEquals("2026-12-15 08:30:15", agent.arg("onReceiveBeidouSjxx"));

        sdk.getLocationInfo(5, gps.as(HlGetLocationCallBack.class));
        // The body has no trailing comma, so the whole written frame, including the 5 passed to
        // getLocationInfo, must match.
        awaitCmd("$CCGPA,5");
        // Longitude and latitude go out as 4-byte decimal values; 1165000000 must read as 116.5
        // degrees, a factor of 1e7, which also makes 392500000 equal 39.25.
        box.answer(bin("244750474A001C1A0C0F081E0F" + dec("1165000000", 4) + dec("392500000", 4) + "0005005A0032"));
        assertEquals(116.5, ((CardLocationDto) gps.arg("onGpsLocationGet")).getLongitude(), 1e-7);
        // Satellite info arrives as a separate text sentence and reaches the other method of the
        // same callback.
        box.answer(text("$GPGSW,12,2,4,4,2"));
        assertEquals(12, ((GpsSatelliteDto) gps.arg("onGpsSatelliteInfoGet")).getAllSatelliteNumber());
    }

    @Test
    public void b6LocationUploadSetAndGet() throws Exception {
        connect("AA:00:00:00:00:06");
        Rec set = new Rec(), get = new Rec();
        sdk.setLocationUploadParams(5, true, set.as(HlSetLocationUploadParamsCallback.class));
        // The expected command includes SERVER and the 5 passed in.
        reply("$CCSBS," + SERVER + ",5,1,0,1", "$BDYDI,SBS,Y");
        assertEquals("设置位置上报成功", set.only("onSuccess"));

        sdk.getLocationUploadParams(get.as(HlGetLoactionUploadParamsCallback.class));
        reply("$CCSBA", "$BDSBX," + SERVER + ",10,20,1");
        // The callback's first argument is "10", the field after SERVER, and its second argument
        // is true.
        assertEquals("10", get.only("onSuccess"));
        assertEquals(true, get.one("onSuccess")[2]);
        assertEquals(SERVER, agent.arg("onBeidouLocationUpLoadParamsReceived"));
    }

    @Test
    public void b7Trails() throws Exception {
        connect("AA:00:00:00:00:07");
        Rec catalog = new Rec(), points = new Rec(), clear = new Rec(), cache = new Rec(), params = new Rec();
        sdk.getTrailCatalog("1", catalog.as(HlGetTrailCatalogCallback.class));
        // One answer lists two catalog entries, and the callback is called once for each, with the
        // second carrying PEER as owner.
        reply("$CCGLA,1", "$BDGLR,1,0086" + ME + ",20261201,20261215,120,2,0086" + PEER + ",20261216,20261217,30");
        assertEquals(2, catalog.calls.size());
        assertEquals(PEER, ((TrailCatalogDto) catalog.calls.get(1)[1]).getOwnerPhone());

        sdk.getTrail(ME, "20261201", "20261215", points.as(HlGetTrailCallback.class));
        reply("$CCGJA," + ME, "$BDGJX,1,20261201080000,11630.0000,E,3915.0000,N");
        // The point's fromCardNumber is expected to begin with the received sentence itself.
        assertTrue(((CardLocationDto) points.arg("onTrailLocationGet")).getFromCardNumber().startsWith("$BDGJX,1,2026"));
        // A GJB acknowledgement ends the trail transfer and is reported through
        // onTrailLocationReceivedOver.
        box.answer(text("$BDYDI,GJB,Y"));
        assertEquals(YDIType.GJB.str(), points.arg("onTrailLocationReceivedOver"));

        sdk.clearTrail(clear.as(HlClearTrailCallback.class));
        reply("$CCGJD," + ME, "$BDYDI,GJD,Y");
        assertEquals(YDIType.GJD.str(), clear.only("onSuccess"));

        sdk.getTrailCache(cache.as(HlGetTrailCacheCallback.class));
        reply("$CCGJQ", "$BDGJN,25,60");
        assertEquals(25, ((TrailCacheDto) cache.only("onTrailCacheGet")).getTrailAccounts());

        sdk.setTrailParams(30, true, params.as(HlSetTrailParamsCallback.class));
        // An N acknowledgement becomes onFailed with the fixed failure text.
        reply("$CCGJS,30", "$BDYDI,GJS,N");
        assertEquals("设置轨迹参数失败", params.only("onFailed"));

        // the count of stored message ids ($BDHCI), which the SDK's own listener ignores
        Rec ids = new Rec();
        // A Rec replaces the handler's BDBLEListener so the raw count callback can be seen.
        DradebexHandler.bdbleHandler.setBDBLEListner(ids.as(BDBLEListener.class));
        DradebexHandler.bdbleHandler.getCacheMsgIds(ME);
        awaitCmd(BaseHandler.CMD_HCC_OUT + ME);
        // The last two bytes, 0005, must arrive as the count string "5".
        box.answer(bin("244244484349" + "000D" + "0000" + "0005"));
        assertEquals("5", ids.only("onBeidouCacheQuantityReceived"));
    }

    @Test
    public void b8RdSwitchAndSounds() throws Exception {
        connect("AA:00:00:00:00:08");
        Rec set = new Rec(), query = new Rec(), soundSet = new Rec(), soundQuery = new Rec();
        sdk.setRdOpen(true, false, set.as(HlRdStatusCallback.class));
        // The first flag chooses between writing the switch and querying it: true sends MKS here,
        // and false sends MKA below.
        reply("$CCMKS,0,1,1", "$BDYDI,MKS,Y");
        assertEquals(false, set.only("onSuccess"));
        sdk.setRdOpen(false, false, query.as(HlRdStatusCallback.class));
        reply("$CCMKA", "$BDMKX,1,1,1");
        assertEquals(true, query.only("onSuccess"));

        sdk.setSoundSwitch(true, true, soundSet.as(HlSetSoundSwitchCallback.class));
        reply("$CCYYS,1,1,1,1,1,1,1,1,1,1,1", "$BDYYS,1,1,1,1,1,1,1,1,1,1,1");
        assertEquals("提示音已开启", soundSet.only("onSuccess"));
        sdk.setSoundSwitch(false, true, soundQuery.as(HlSetSoundSwitchCallback.class));
        // The answer is not all zeros, yet the callback must report the sound as off.
        reply("$CCYYS,0,0,0,0,0,0,0,0,0,0,0", "$BDYYS,0,0,1,1,1,1,1,1,1,1,1");
        assertEquals("提示音已关闭", soundQuery.only("onSuccess"));
    }

    @Test
    public void b9SendWithFeedbackAndReceiptThenAskForUnread() throws Exception {
        connect("AA:00:00:00:00:09");
        // another account's chat with the same peer stays its own
        RecentChat others = new RecentChat();
        others.setAdmin("13700137000");
        others.setChatTo(PEER);
        others.setLastContent("别人的");
        RecentChatDao.getInstance().saveRecentChat(others);
        Rec cb = new Rec();
        sdk.sendBeidouMsg(MsgType.MSG_TOBD, PEER, null, "你好", cb.as(HlSendMessageCallBack.class));
        assertTrue(((SendMsgResult) cb.arg("onSendCallBack")).isSuccess());
        // The recent-chat lookup is per current user, so it returns this account's chat and not
        // the one saved above.
        assertEquals("你好", RecentChatDao.getInstance().getRencentChatByChatTo(PEER).getLastContent());
        // the written content is the stored message, as the receiving side reads it
        String sent = reply(TX, "$BDFKI,TXA,Y,1,0,0000");
        CardMessageDto wire = new CardMessageDto();
        // The payload sits between TX and the '*' of the checksum.
        wire.setContent(sent.substring(TX.length(), sent.indexOf('*')));
        UserMessage read = DradebexMethod.getInstance().castCardMessageDtoToUserMessage(wire);
        assertEquals(PEER, read.getChatTo());
        assertEquals("你好", read.getContent());
        assertEquals(MsgType.MSG_TOBD, read.getMsgType());
        // the feedback: launched, the stored message sent
        assertEquals(RdLaunchResult.SUCCESS, cb.arg("onLaunchResult"));
        // Two calls in total: the earlier onSendCallBack and this onLaunchResult.
        assertEquals(2, cb.calls.size());
        // arg() asserts the agent got exactly one feedback event; its value is not needed.
        agent.arg("onReceiveBeidouFkxx");
        UserMessage out = UserMessageDao.getInstance().getOutUserMessageByMsgId(read.getMsgId());
        assertEquals(DataStatusType.SENT, out.getDataStatusType());

        // The receipt starts with the sent message's id as two bytes, so it updates that stored
        // message; 0x0004E2 is 1250, the expected balance of 12.5 in hundredths.
        box.answer(txr(dec("" + out.getMsgId(), 2) + "01" + "00" + "0004E2" + "064AB9"));
        assertEquals(DataStatusType.SUCCESS, ((UserMessage) agent.arg("onReceiveUserMessageReceipt")).getDataStatusType());
        assertEquals(DataStatusType.SUCCESS, UserMessageDao.getInstance().getOutUserMessageByMsgId(out.getMsgId()).getDataStatusType());
        assertEquals(12.5f, app.getBalance(), 0);

        // the offline-message request goes to the server card
        app.sendFreq = 0;
        app.getUnReadMessage();
        // The unread request is a short message to the server card with exactly 00005800 as its
        // payload.
        awaitCmd(TX + "00005800");

        // Switching the current user shows that the send left the other account's chat untouched.
        app.setUserphone("13700137000");
        assertEquals("别人的", RecentChatDao.getInstance().getRencentChatByChatTo(PEER).getLastContent());
        app.setUserphone(ME);
        // binary (H1) feedback with status 5, an encryption error
        BaseHandler.BDProtocol = 4;
        box.answer(bin("24464B5858" + dec("16", 2) + "000000" + "05" + hex("错误")));
        // The feedback is read as the newest agent call by index, because the agent already had
        // one feedback event and arg() would fail on two.
        assertEquals(FkxxType.FAIL_SECURITY, ((CardFkxxDto) agent.calls.get(agent.calls.size() - 1)[1]).getFkxxType());
    }

    @Test
    public void b10TobuluLogicSendAndReceive() throws Exception {
        connect("AA:00:00:00:00:0A");
        Rec cb = new Rec(), onMsg = new Rec();
        sdk.setHlOnMsgReceive(onMsg.as(HlOnMsgReceive.class));
        sdk.sendTobuluLogicByBeidou(MsgType.DATA_LOGIC_1, "A1B2", cb.as(HlTobuluLogicCallBack.class));
        // The written payload must end with the caller's A1B2 unchanged.
        awaitCmd(TX + "0000E6A1B2");
        assertTrue(((SendMsgResult) cb.only("onSendCallBack")).isSuccess());
        // An incoming payload with E7 where the sent one had E6 must be read as DATA_LOGIC_2, with
        // its trailing hex handed on.
        box.answer(txr("0000E7C3D4"));
        TobuluLogicDto logic = (TobuluLogicDto) onMsg.only("onTobuluLogicReceived");
        assertEquals(MsgType.DATA_LOGIC_2, logic.getMsgType());
        assertEquals("C3D4", logic.getContentHexStr());
    }

    @Test
    public void b11BindByBeidouAndRebindRule() throws Exception {
        connect("AA:00:00:00:00:0B");
        // Set by hand because this test never queries the card, and the bind request embeds the
        // card number.
        app.userCardNumber = "0412345";
        Rec refused = new Rec(), bound = new Rec();
        // The expected request is TX, a fixed prefix, ME as five bytes, then the card number and
        // password as text hex.
        String request = TX + "000014" + dec(ME, 5) + hex("0412345") + hex("pw1");
        sdk.sendBindRequestByBeidou(ME, "pw1", refused.as(HlBindByRdCallBack.class));
        reply(request, "$BDFKI,TXA,Y,1,0,0060");
        // A feedback ending in 0060 instead of 0000 refuses the send as FREQ through onFailed.
        assertEquals(RdLaunchResult.FREQ, refused.only("onFailed"));

        sdk.sendBindRequestByBeidou(ME, "pw1", bound.as(HlBindByRdCallBack.class));
        reply(request, "$BDFKI,TXA,Y,1,0,0000");
        // An accepted send calls nothing yet; success waits for the server receipt.
        assertEquals(0, bound.calls.size());
        String none = "FFFFFFFFFF00";
        // The same six-byte filler fills three consecutive fields. 0x064AB9 is 412345, read as
        // SERVER, and 0x0004E2 is 1250, read as the balance 12.5.
        box.answer(txr("000002" + "00" + hex("张三") + "00" + none + none + none + "064AB9" + "003C" + "012C" + "0004E2"));
        LoginReceiptDto receipt = (LoginReceiptDto) bound.only("onSuccess");
        assertEquals("张三", receipt.getName());
        assertEquals(SERVER, receipt.getServerCardNumber());
        assertEquals(12.5f, receipt.getBalance(), 0);
        assertEquals(receipt, agent.arg("onReceiveLoginreceipt"));

        app.setLastCardNumber("0412345");
        // Only the same phone twice with the last card needs no rebind; a different second phone
        // or a different card does.
        assertFalse(sdk.needRebind(ME, ME, "0412345"));
        assertTrue(sdk.needRebind(ME, PEER, "0412345"));
        assertTrue(sdk.needRebind(ME, ME, "0499999"));
    }

    @Test
    public void routingByMessageTypeReceiptsCustomFramesAndFanOut() throws Exception {
        connect("AA:00:00:00:00:0C");
        Rec second = new Rec(), onMsg = new Rec(), custom = new Rec();
        // A second AgentListener added mid-test must receive every event from here on.
        DradebexHandler.agentListeners.add(second.as(AgentListener.class));
        sdk.setHlOnMsgReceive(onMsg.as(HlOnMsgReceive.class));
        sdk.setHlOnCustomMsgReceive(custom.as(HlOnCustomMsgReceive.class));

        // a user message: stored, its chat updated, handed to every listener once
        box.answer(txr(incoming(77, "10", "收到")));
        UserMessage in = (UserMessage) onMsg.only("onMsgReceived");
        assertEquals("收到", in.getContent());
        assertEquals(PEER, in.getChatTo());
        assertEquals(in, agent.arg("onReceiveUserMessage"));
        assertEquals(in, second.arg("onReceiveUserMessage"));
        assertNotNull(UserMessageDao.getInstance().getInUserMessageByMsgId(77, PEER));
        assertEquals("收到", RecentChatDao.getInstance().getRencentChatByChatTo(PEER).getLastContent());
        // the same id from the same sender again is not handed on
        box.answer(txr(incoming(77, "10", "再次")));
        assertEquals(1, onMsg.calls.size());

        // an offline (unread) message
        int fetched = DradebexBusiness.getInstance().offlineMsgGettedCount;
        // Type byte 1E instead of 10 makes this an offline message and raises the fetched count by
        // one.
        box.answer(txr(incoming(78, "1E", "离线")));
        UserMessage unread = (UserMessage) second.arg("onReceiveUnreadUserMessage");
        assertEquals("离线", unread.getContent());
        assertEquals(2, second.named("onReceiveUserMessage")); // every message, offline ones too
        // onMsgReceived fires for it too, as the second call.
        assertEquals(unread, onMsg.calls.get(1)[1]);
        assertEquals(fetched + 1, DradebexBusiness.getInstance().offlineMsgGettedCount);

        // a failed receipt updates the stored message
        UserMessage out = new UserMessage();
        out.setMsgId(500);
        out.setChatTo(PEER);
        out.setAdmin(ME);
        out.setIoType(IOType.OUT);
        out.setDataStatusType(DataStatusType.SENT);
        UserMessageDao.getInstance().saveUserMessage(out);
        // 01F4 is 500, the id of the saved message, and the test expects this receipt to mark it
        // FAIL_NOBALANCE.
        box.answer(txr("01F4" + "01" + "01" + "0004E2" + "064AB9" + "02"));
        assertEquals(DataStatusType.FAIL_NOBALANCE, ((UserMessage) second.arg("onReceiveUserMessageReceipt")).getDataStatusType());
        assertEquals(DataStatusType.FAIL_NOBALANCE, UserMessageDao.getInstance().getOutUserMessageByMsgId(500).getDataStatusType());

        // a server receipt reaches its listener method
        box.answer(txr("000003" + "00" + hex("王五")));
        assertEquals("王五", second.arg("onReceiveChangeNameResult"));

        // a frame that is not the SDK's own goes to the custom listener only
        box.answer(txr("ABCDEF99"));
        CardMessageDto other = (CardMessageDto) custom.only("onBeidouMsgReceive");
        assertEquals("ABCDEF99", other.getContent());
        assertEquals("0412345", other.getFromCardNumber());
        // onMsg still has only its two earlier calls.
        assertEquals(2, onMsg.calls.size());
        // every listener saw every event after it joined
        assertEquals(agent.calls.size(), second.calls.size() + 1);
    }

    @Test
    public void g1ServiceStartsOnConnectNotifiesAndPollsTheBox() throws Exception {
        connect("AA:00:00:00:00:0D");
        // Connecting asks the app to start DradebexService; Robolectric records the start without
        // running it, so the service is built and started by hand next.
        assertEquals(DradebexService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ServiceController<DradebexService> service = Robolectric.buildService(DradebexService.class).create().startCommand(0, 1);
        try {
            // A running service shows itself by polling the box, seen as the $CCHDA status query
            // being written.
            awaitCmd("$CCHDA");
            assertTrue(DradebexService.getInstance().isBeidouConnectNormal);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(nm).getNotification(12348);
            assertEquals(R.drawable.logo, notification.getSmallIcon().getResId());
            // The notification must use the logo icon and the first registered notification
            // channel.
            assertEquals(notification.getChannelId(), shadowOf(nm).getNotificationChannels().get(0).getId());
            assertEquals(12348, shadowOf(service.get()).getLastForegroundNotificationId());
        } finally {
            // Destroying in finally keeps a failed assertion from leaving the service alive for
            // later tests.
            service.destroy();
        }
        // Destroying the service must clear the connection flag on the service singleton.
        assertFalse(DradebexService.getInstance().isBeidouConnectNormal);
    }

    // --- the box and its frames ---

    private Rec connect(String address) throws Exception {
        Rec link = new Rec();
        // A new BoxPeripheral is attached at the address before connectBle so the SDK finds it;
        // the returned Rec records the connect callback.
        box = new BoxPeripheral();
        box.attach(address);
        sdk.connectBle(address, link.as(HlConnectCallBack.class));
        assertTrue(box.awaitConnected(5000));
        return link;
    }

    /** Waits for the text command the app must write (only its start when body ends in ','). */
    private String awaitCmd(String body) throws Exception {
        byte[] frame = box.awaitFrame(body, 5000);
        assertNotNull("no " + body, frame);
        String written = new String(frame, GBK);
        // A full body is compared with its complete framing, checksum and line end included; a
        // body ending in ',' is checked only through awaitFrame.
        if (!body.endsWith(",")) {
            assertEquals(new String(text(body), GBK), written);
        }
        return written;
    }

    /** Awaits the command, then the box answers with the text sentence. */
    private String reply(String cmd, String answer) throws Exception {
        String written = awaitCmd(cmd);
        box.answer(text(answer));
        return written;
    }

    private static byte[] text(String body) {
        // Body, '*', the checksum from BdCommonMethod.getCheckSum, and CRLF, all encoded in GBK.
        return (body + "*" + BdCommonMethod.getCheckSum(body) + "\r\n").getBytes(GBK);
    }

    private static byte[] bin(String hex) {
        // The hex plus the check code from BdCommonMethod, turned into raw bytes.
        return SendByteUtil.stringTObyte(BdCommonMethod.getCheckCode(hex));
    }

    /** A short message from card 0412345 whose content is the given hex text. */
    private static byte[] txr(String contentHex) {
        return text("$BDTXR,1,0412345,1,," + contentHex);
    }

    private static String hex(String s) {
        return BdCommonMethod.castHanziStringToHexString(s);
    }

    private static String dec(String n, int bytes) {
        // Writes the decimal string n as hex filling the given number of bytes, as with dec("16",
        // 2) for a length field.
        return BdCommonMethod.castDcmStringToHexString(n, bytes);
    }

    /** A user message from PEER in the SDK's own layout, with the given type byte. */
    private static String incoming(int msgId, String typeHex, String content) {
        UserMessage m = new UserMessage();
        m.setMsgId(msgId);
        m.setChatTo(PEER);
        m.setSendLocation("false");
        m.setContent(content);
        String hex = DradebexMethod.getInstance().castUserMessageToCardMessageDto(m).getContent();
        // Hex characters 4 and 5, the third byte of the SDK's encoding, are replaced by typeHex,
        // which lets tests mark a message as normal or offline.
        return hex.substring(0, 4) + typeHex + hex.substring(6);
    }

    /** Records the calls made on the interface it stands for, as {name, args...}. */
    static class Rec implements InvocationHandler {
        /**
         * Calls can arrive on other threads while the test reads them, so a copy-on-write list is
         * used.
         */
        final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) {
            // Object methods are answered here so proxies can sit in listener lists and be
            // compared: equals is identity, hashCode is 0 and toString is "Rec".
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? (Object) 0 : "Rec";
            }
            // Proxies pass null for a method with no arguments, and such a call is recorded as
            // just its name.
            Object[] call = new Object[1 + (a == null ? 0 : a.length)];
            call[0] = m.getName();
            System.arraycopy(a == null ? new Object[0] : a, 0, call, 1, call.length - 1);
            calls.add(call);
            return null;
        }

        <T> T as(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        int named(String name) {
            return (int) calls.stream().filter(c -> c[0].equals(name)).count();
        }

        /** The one call of that name. */
        Object[] one(String name) {
            assertEquals(name, 1, named(name));
            return calls.stream().filter(c -> c[0].equals(name)).findFirst().get();
        }

        /** First argument of the one call of that name. */
        Object arg(String name) {
            Object[] c = one(name);
            // A call with no arguments yields null.
            return c.length > 1 ? c[1] : null;
        }

        /** First argument of the only call, which has that name. */
        Object only(String name) {
            // only() also fails when any other method was called, whatever its name.
            assertEquals(name + ": calls", 1, calls.size());
            return arg(name);
        }
    }
}
