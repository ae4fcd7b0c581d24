/*
 * Checks the SDK's lowest layers against fixed values. It recomputes frame check codes and NMEA
 * checksums from the command constants and traces the decimal, hex, character and location
 * conversions both ways. It writes and reads the message and recent-chat tables through the DAO
 * singletons under MainApp's current user, steps MainApp's message id counter and rates the signal
 * from its beam fields, and parses the enums from their own names. The chat tests must call
 * MainApp.getInstance().setUserphone first, because the message helper stamps each row with that
 * user as its admin and the DAOs filter by it.
 */
package com.dradebex.hailiaosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradebex.hailiaosdk.constant.BdSignalType;
import com.dradebex.hailiaosdk.constant.DataStatusType;
import com.dradebex.hailiaosdk.constant.FkxxType;
import com.dradebex.hailiaosdk.constant.MachineVersion;
import com.dradebex.hailiaosdk.constant.PowerStatusType;
import com.dradebex.hailiaosdk.constant.RdDeliverResult;
import com.dradebex.hailiaosdk.constant.IOType;
import com.dradebex.hailiaosdk.constant.MsgType;
import com.dradebex.hailiaosdk.dao.ContactDao;
import com.dradebex.hailiaosdk.dao.RecentChatDao;
import com.dradebex.hailiaosdk.dao.UserMessageDao;
import com.dradebex.hailiaosdk.entity.Contact;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.util.BaseHandler;
import com.dradebex.hailiaosdk.util.BdCommonMethod;
import com.dradebex.hailiaosdk.util.CommonMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The rules every job rests on: frame check codes and conversions, the chat store through the
 * project's DAOs, and MainApp's message id and signal rules.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void checkCodesReproduceTheFramesTheCodeNames() {
        // getCheckCode takes a hex frame without its check byte and returns it with the check
        // appended, so cutting the last two hex digits (one byte) off a stored command and
        // recomputing must give the command back unchanged.
        String card = BaseHandler.CMD_CARDINFO_OUT;
        assertEquals(card, BdCommonMethod.getCheckCode(card.substring(0, card.length() - 2)));
        String version = BaseHandler.CMD_VERSION_OUT;
        assertEquals(version, BdCommonMethod.getCheckCode(version.substring(0, version.length() - 2)));
        String nmea = BaseHandler.CMD_RDLOCATION_OUT_2;
        // The checksum form covers the text before '*' and must equal the hex digits after it.
        assertEquals(nmea.substring(nmea.indexOf('*') + 1), BdCommonMethod.getCheckSum(nmea.substring(0, nmea.indexOf('*'))));
    }

    @Test
    public void conversionsRoundTrip() {
        // 412345 is 0x064AB9, and the width argument 3 pads it to three bytes, six hex digits.
        assertEquals("064AB9", BdCommonMethod.castDcmStringToHexString("412345", 3));
        assertEquals("412345", BdCommonMethod.castHexStringToDcmString("064AB9"));
        // Each character becomes two bytes, so two characters give eight hex digits; the next line
        // reads them back.
        assertEquals("B1B1B6B7", BdCommonMethod.castHanziStringToHexString("北斗"));
        assertEquals("北斗", BdCommonMethod.castHexStringToHanziString("B1B1B6B7"));
        // One byte of hex gives eight binary digits with leading zeros kept: 0x05 is 00000101.
        assertEquals("00000101", BdCommonMethod.castHexStringToBinary("05"));
        // a negative longitude survives the 14-byte location form
        byte[] location = CommonMethod.castLocationToByte(-116.5, 39.25, 50, 3, 90);
        assertEquals(14, location.length);
        String hex = BdCommonMethod.castBytesToHexString(location);
        // The first eight hex digits are the first four bytes, where the longitude sits; read back
        // with seven decimals it ends in zeros, which the pattern strips, leaving -116.5 with its
        // sign.
        assertEquals("-116.5", BdCommonMethod.castHexStringToDcmStringGalaxyTude(hex.substring(0, 8), 7).replaceAll("0+$", ""));
        // Eleven digits pass as a mobile number, while a six-digit card number does not.
        assertTrue(CommonMethod.isMobile("13800138000"));
        assertFalse(CommonMethod.isMobile("412345"));
    }

    @Test
    public void chatStoreKeepsTheNewestRowsOfEachChatForTheUser() {
        // Every row the message helper builds takes this user as its admin, so the user must be
        // set before saving.
        MainApp.getInstance().setUserphone("13800138000");
        for (int i = 1; i <= 5; i++) {
            UserMessageDao.getInstance().saveUserMessage(message(i, "412345", IOType.OUT));
        }
        UserMessageDao.getInstance().saveUserMessage(message(9, "400001", IOType.IN));

        // Asks for the 3 newest of the chat's 5 rows; they come back oldest first, so index 0 is
        // m3 and index 2 is m5, and m1 and m2 are left out.
        List<UserMessage> newest = UserMessageDao.getInstance().getUserMessages(3, "412345");
        assertEquals(3, newest.size());
        assertEquals("m3", newest.get(0).getContent());
        assertEquals("m5", newest.get(2).getContent());
        assertEquals(MsgType.MSG_TOBD, newest.get(2).getMsgType());
        // Looks up an outgoing row by its message id, 4 here.
        assertEquals(4, UserMessageDao.getInstance().getOutUserMessageByMsgId(4).getMsgId());
        // The most recently sent row is m5, the last outgoing one saved; the incoming m9 does not
        // count.
        assertEquals("m5", UserMessageDao.getInstance().getUserMessageRecentSent().getContent());

        // Deleting one chat removes only its rows: the incoming row from 400001 stays.
        UserMessageDao.getInstance().deleteUserMessages("412345");
        assertEquals(0, UserMessageDao.getInstance().getUserMessages(10, "412345").size());
        assertEquals(1, UserMessageDao.getInstance().getUserMessages(10, "400001").size());

        // another user sees none of them
        MainApp.getInstance().setUserphone("13900139000");
        // The row from 400001 belongs to the first user, so switching the current user hides it.
        assertEquals(0, UserMessageDao.getInstance().getUserMessages(10, "400001").size());
    }

    @Test
    public void recentChatCountsUnreadOnlyForChatsNotOpen() {
        MainApp.getInstance().setUserphone("13800138000");
        // With no chat open, every incoming message counts as unread.
        MainApp.currentChatTo = null;
        Contact contact = new Contact();
        contact.setName("张三");
        contact.setPhone("400001");
        contact.setAdmin("13800138000");
        ContactDao.getInstance().saveUserContact(contact);
        // The sort letter comes from the name's first character; this name sorts under Z.
        assertEquals("Z", ContactDao.getInstance().getContactByPhone("400001").getSortLetter());

        MainApp.getInstance().updateRecentChatTable(message(1, "400001", IOType.IN));
        MainApp.getInstance().updateRecentChatTable(message(2, "400001", IOType.IN));
        MainApp.getInstance().updateRecentChatTable(message(3, "400001", IOType.OUT));
        // A message arriving for the chat that is open is not counted as unread.
        MainApp.currentChatTo = "400002";
        MainApp.getInstance().updateRecentChatTable(message(4, "400002", IOType.IN));
        MainApp.currentChatTo = null;

        assertEquals("张三", RecentChatDao.getInstance().getRencentChatByChatTo("400001").getName());
        assertEquals("m3", RecentChatDao.getInstance().getRencentChatByChatTo("400001").getLastContent());
        // Only the two incoming messages from 400001 count: m3 is outgoing and m4 arrived for the
        // open chat.
        assertEquals(2, UserMessageDao.getInstance().getNewMsgCount());
        // A chat with no stored messages has no recent-chat row.
        assertNull(RecentChatDao.getInstance().getRencentChatByChatTo("400003"));
    }

    @Test
    public void messageIdsWrapAndSignalFollowsTheStrongestBeam() {
        // After the first call and 65535 more, the 65537th call returns the first value again, so
        // the counter cycles every 65536 ids.
        int first = MainApp.getAutoIncreaseMsgID();
        for (int i = 0; i < 65535; i++) {
            MainApp.getAutoIncreaseMsgID();
        }
        assertEquals(first, MainApp.getAutoIncreaseMsgID());

        MainApp app = MainApp.getInstance();
        // Only gl1 to gl3 are set, and the rating follows the highest of them: 1 gives bad, 2
        // weak, 4 good.
        app.gl1 = 0; app.gl2 = 1; app.gl3 = 1;
        assertEquals(BdSignalType.BDSIGNAL_BAD, app.isBeidouSignCanSend());
        app.gl3 = 2;
        assertEquals(BdSignalType.BDSIGNAL_WEAK, app.isBeidouSignCanSend());
        app.gl1 = 4;
        assertEquals(BdSignalType.BDSIGNAL_GOOD, app.isBeidouSignCanSend());
    }

    @Test
    public void storedNamesParseBackToEveryConstant() {
        assertEquals(FkxxType.FAIL_SECURITY, FkxxType.getFromString("FAIL_SECURITY"));
        assertEquals(PowerStatusType.ERROR2, PowerStatusType.getFromString("ERROR2"));
        assertEquals(MachineVersion.W97, MachineVersion.getFromString("W97"));
        // Every result constant parses back from its own name.
        for (RdDeliverResult result : RdDeliverResult.values()) {
            assertEquals(result, RdDeliverResult.getFromString(result.name()));
        }
    }

    /**
     * Builds a queued message whose content and created time both depend on msgId, so rows saved
     * in id order also sort in that order; the time text stays well formed only for the
     * single-digit ids used here.
     */
    private static UserMessage message(int msgId, String chatTo, IOType ioType) {
        UserMessage message = new UserMessage();
        message.setMsgId(msgId);
        message.setContent("m" + msgId);
        message.setChatTo(chatTo);
        message.setAdmin(MainApp.getInstance().getUserphone());
        message.setIoType(ioType);
        message.setMsgType(MsgType.MSG_TOBD);
        message.setDataStatusType(DataStatusType.QUEUE);
        message.setCreatedTime("2026-12-15 10:00:0" + msgId);
        return message;
    }
}
