/*
 * Opens every screen the way the app would, by resolving its Intent through the manifest to
 * MainActivity. It drives each screen by setting text, clicking views, pressing list rows and
 * confirming dialogs, then checks the texts shown, the screens started, the toasts and the frames
 * BoxPeripheral receives. Background work posts to the main looper, so the helpers idle it after
 * each action, and until keeps polling it for up to 5 s. Tests that need a link call connectBox,
 * which connects a new BoxPeripheral through DradebexManager and reports full beams so sending is
 * enabled. Every opened controller is recorded and closed in tearDown, and setUp fixes the user,
 * the server card and the protocol the box frames assume.
 */
package com.dradebex.hailiaosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradebex.hailiaosdk.beidou.DradebexManager;
import com.dradebex.hailiaosdk.constant.ActionParams;
import com.dradebex.hailiaosdk.constant.DataStatusType;
import com.dradebex.hailiaosdk.constant.IOType;
import com.dradebex.hailiaosdk.constant.MsgType;
import com.dradebex.hailiaosdk.dao.ContactDao;
import com.dradebex.hailiaosdk.dao.RecentChatDao;
import com.dradebex.hailiaosdk.dao.UserMessageDao;
import com.dradebex.hailiaosdk.dradebexListner.HlConnectCallBack;
import com.dradebex.hailiaosdk.entity.Contact;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.fragment.ATestFragment;
import com.dradebex.hailiaosdk.service.DradebexService;
import com.dradebex.hailiaosdk.stub.BoxPeripheral;
import com.dradebex.hailiaosdk.util.BaseHandler;
import com.dradebex.hailiaosdk.util.BdCommonMethod;
import com.dradebex.hailiaosdk.util.CommonMethod;
import com.dradebex.hailiaosdk.util.DradebexMethod;
import com.dradebex.hailiaosdk.util.KvEncryptUntil;
import com.dradebex.hailiaosdk.util.PinyinComparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The screens S1–S12 as the manifest starts them: opened by their Intents, driven by the user's
 * input, checked by what they show, what they start and what reaches the box stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The current user; contacts and messages made here take it as their admin.
     */
    private static final String USER = "13800138000";
    /**
     * The editContactType extras that open the edit screen for a new or for an existing contact.
     */
    private static final String ADD = "EDITCONTACT_ADD", EDIT = "EDITCONTACT_EDIT";
    /**
     * Counts the boxes made, so each gets its own address.
     */
    private static int boxes = 0;
    /**
     * Every screen opened, in order; tests reach earlier ones by index, and tearDown closes them
     * all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        // Box frames need protocol 2 and the H2 type; they are set here as well as restored after
        // the handset tests.
        BaseHandler.BDProtocol = 2;
        BaseHandler.mDradebexProtocalType = BaseHandler.DradebexProtocalType.DRADEBEX_PROTOCAL_H2;
        MainApp.getInstance().setUserphone(USER);
        // Message frames go to this server card, which the frame checks look for after "$CCTXA,".
        MainApp.getInstance().setServerCardNumber("0400001");
        // The connect screens need Bluetooth LE reported as present.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Registers PhoneContacts under the contacts authority, so the import screen has phone
        // contacts to list.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.close(); // ends the screens' status loops
        }
        // Clears the open chat, so later tests count unread messages for every chat.
        MainApp.currentChatTo = null;
    }

    @Test
    public void s1MessagesListsOpensTabsAndDeletes() throws Exception {
        BoxPeripheral box = connectBox();
        // Built by hand, as the link would start it; it is destroyed at the end of the test.
        ServiceController<DradebexService> service = Robolectric.buildService(DradebexService.class).create(); // as the link starts it
        // A saved contact makes the chat row show the name rather than the number.
        contact("张三", "13700137000");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        Activity main = open(launch);
        assertNull(main.getActionBar()); // the screen's own title bar is the top one
        ListView list = v(main, "msglist_listview_recent_chat");
        // The row shows the name, the time and then the content, hence the start and end checks;
        // 10 marks an ordinary message.
        box.answer(txr("13700137000", "你好", "10"));
        String chat = row(list, 0);
        assertTrue(chat, chat.startsWith("张三 ") && chat.endsWith(" 你好"));
        assertEquals(View.VISIBLE, unreadBadge(list));

        // Opening the chat marks it read; the launcher is paused and stopped, as it would be
        // beneath the chat.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ActivityController<?> launcher = opened.get(0);
        launcher.pause().stop();
        assertEquals("张三", t(follow(main, ActionParams.CHATFRAGMENT), "chat_textview_title"));
        opened.get(opened.size() - 1).close(); // back from the chat
        // Coming back resumes the list, which reloads and drops the badge.
        launcher.restart().resume();
        assertEquals(View.GONE, unreadBadge(list));
        box.answer(txr("13700137000", "在吗", "10"));
        assertTrue(row(list, 0).endsWith(" 在吗"));
        box.answer(txr("13700137000", "离线", "1E")); // an offline message is listed at once too
        assertTrue(row(list, 0).endsWith(" 离线"));
        assertEquals(View.VISIBLE, unreadBadge(list));

        String[][] tabs = {{"maintab_ridio_chat", ActionParams.NEWMESSAGEFRAGENT}, {"maintab_ridio_setting", ActionParams.SETTINGFRAGMENT},
                {"maintab_ridio_user", ActionParams.LOGINFRAGMENT}, {"msglist_title_btn", ActionParams.CONNECTFRAGMENT}};
        // Each tab or button must start the screen with the paired action; follow opens it and
        // checks the action.
        for (String[] tab : tabs) {
            click(main, tab[0]);
            follow(main, tab[1]);
        }

        // The first menu entry asks to delete the chat; confirming removes the row and the chat's
        // stored messages.
        longPress(list, 0);
        dialogClick("menu_button1");
        dialogClick("config_yes");
        assertEquals(0, list.getCount());
        assertEquals(0, UserMessageDao.getInstance().getUserMessages(10, "13700137000").size());

        // the connect screen dropped the link: the title shows again with the next one
        box = connectBox();
        // The title button is hidden once the new link is up.
        until(() -> v(main, "msglist_title_btn").getVisibility() == View.GONE);

        // the confirmed delete clears the chat pressed, though a newer one came above it meanwhile
        box.answer(txr("13700137000", "再见", "10"));
        longPress(list, 0);
        dialogClick("menu_button1");
        // The newer message must carry a later time than the pressed one to sort above it, so the
        // test waits for the clock's text to change.
        String now = CommonMethod.CalendarToString(null, null);
        until(() -> !CommonMethod.CalendarToString(null, null).equals(now));
        box.answer(txr("13600136000", "到了", "10"));
        // The confirmation still deletes the chat that was pressed, now below the newer one, which
        // stays.
        dialogClick("config_yes");
        assertEquals(1, list.getCount());
        assertTrue(row(list, 0).endsWith(" 到了"));

        // the box drops the link and comes back: the title shows again
        box.disconnect();
        // The title text is hidden while offline and shown again once linked.
        until(() -> v(main, "msglist_title_text").getVisibility() == View.GONE);
        box = connectBox();
        until(() -> v(main, "msglist_title_text").getVisibility() == View.VISIBLE);
        // a screen re-created while the old one's status loop sleeps keeps its own loop
        TextView title = v(main, "msglist_title_text");
        // Emptying the title and waiting until it is filled marks a status tick that has just run,
        // so the old loop is asleep when its screen closes.
        title.setText("");
        until(() -> title.length() > 0); // a status tick has just run
        launcher.close();
        // The new screen's own status loop must hide the button even while the old loop still
        // sleeps.
        Activity again = open(launch);
        until(() -> v(again, "msglist_title_btn").getVisibility() == View.GONE);
        service.destroy();
    }

    @Test
    public void s2NewMessageGoesToTheBox() throws Exception {
        BoxPeripheral box = connectBox();
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With both providers enabled the screen registers one location listener for each while it
        // is shown.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        final Activity screen = open(new Intent(ActionParams.NEWMESSAGEFRAGENT));
        type(screen, "rdmessage_edittext_toCardNumber", "13900139000");
        type(screen, "chat_edittext_msg", "港".repeat(20000)); // a long paste is cut to the 62-byte limit
        // 31 characters at two bytes each make 62 bytes, so the paste is cut to 31.
        assertEquals("港".repeat(31), t(screen, "chat_edittext_msg"));
        type(screen, "chat_edittext_msg", "船已到港");
        until(() -> v(screen, "chat_button_send").isEnabled()); // once the box reports a good signal
        click(screen, "chat_button_send");
        // The frame to the server card carries the receiver and the text in the layout
        // assertMessageFrame checks.
        assertMessageFrame(box, "13900139000", "船已到港");
        // Sending to a number that has no contact saves one for it.
        assertNotNull(ContactDao.getInstance().getContactByPhone("13900139000"));
        opened.get(0).pause(); // fixes are asked for only while the screen is shown
        assertEquals(0, shadowOf(location).getLocationUpdateListeners().size());
        opened.get(0).resume();
        // Resuming registers both listeners again, one per enabled provider.
        assertEquals(2, shadowOf(location).getLocationUpdateListeners().size());
    }

    @Test
    @Config(qualifiers = "xhdpi") // a bar over the screen would be taller than the chat's keyboard threshold
    public void s3ChatSendsCopiesResendsAndDeletes() throws Exception {
        BoxPeripheral box = connectBox();
        Contact li = contact("李四", "13700137000");
        final Activity chat = open(chatIntent(li));
        assertEquals("李四", t(chat, "chat_textview_title"));
        assertEquals(View.GONE, v(chat, "chat_lay_Send").getVisibility()); // no keyboard has taken space
        type(chat, "chat_edittext_msg", "平安");
        until(() -> v(chat, "chat_button_send").isEnabled());
        click(chat, "chat_button_send");
        ListView list = v(chat, "chat_listview_chat");
        // Row 0 is the list header, so the first message is row 1.
        assertTrue(row(list, 1).contains("平安"));
        // The input is cleared once the message is sent.
        assertEquals("", t(chat, "chat_edittext_msg"));
        assertMessageFrame(box, li.getPhone(), "平安");

        longPress(list, 1);
        // The first menu entry copies the text to the clipboard.
        dialogClick("menu_button1");
        assertEquals("平安", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        longPress(list, 1);
        // The third entry sends the message again; the count after it shows the resend reuses the
        // stored row.
        dialogClick("menu_button3");
        assertMessageFrame(box, li.getPhone(), "平安");
        assertEquals(1, UserMessageDao.getInstance().getUserMessages(10, li.getPhone()).size());
        longPress(list, 1);
        // The second entry deletes the row, and the recent-chat entry stays with an empty last
        // content.
        dialogClick("menu_button2");
        assertEquals(0, UserMessageDao.getInstance().getUserMessages(10, li.getPhone()).size());
        assertEquals("", RecentChatDao.getInstance().getRencentChatByChatTo(li.getPhone()).getLastContent());

        // the chat is left while one message is queued and one launched awaits its receipt
        type(chat, "chat_edittext_msg", "回见");
        click(chat, "chat_button_send");
        // The launch reply for the first message, which then waits for its delivery receipt while
        // the second is still queued.
        box.answer(sentence("$BDFKI,TXA,Y,1,0,0000"));
        type(chat, "chat_edittext_msg", "再会");
        click(chat, "chat_button_send");
        opened.get(0).close();
        // Advancing the clock 35 s lets the pending timeouts run after the screen has closed, and
        // both rows must end as timed out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        List<UserMessage> left = UserMessageDao.getInstance().getUserMessages(10, li.getPhone());
        assertEquals(2, left.size());
        for (UserMessage message : left) {
            assertEquals(DataStatusType.FAIL_TIMEOUT, message.getDataStatusType());
        }
    }

    @Test
    public void chatPullsOlderMessagesAndShowsALocation() throws Exception {
        Contact li = contact("李四", "13700137000");
        // Saved first and with a location, so it is the oldest message and the one the pull must
        // bring back.
        UserMessage located = message(li.getPhone(), "m1", IOType.IN);
        located.setSendLocation("true");
        located.setLatitude(39.5);
        located.setLongitude(116.25);
        // Writes the location fields to the row that message saved.
        UserMessageDao.getInstance().updateUserMessage(located);
        for (int i = 2; i <= 55; i++) {
            message(li.getPhone(), "m" + i, IOType.OUT);
        }
        Activity chat = open(chatIntent(li));
        ListView list = v(chat, "chat_listview_chat");
        // 55 messages are stored, but the screen loads only the newest 50, plus the header row.
        assertEquals(51, list.getCount()); // the header and the newest 50
        // The pull only counts from the top of the list.
        list.setSelection(0);
        idle();
        // the finger scrolls the list to its top, then pulls on down
        int[][] pull = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_MOVE, 700},
                {MotionEvent.ACTION_MOVE, 1500}, {MotionEvent.ACTION_UP, 1500}};
        for (int[] touch : pull) {
            // Each event uses its y as its event time; from y 10 to 1500 the finger pulls 1490
            // pixels down, which loads the 5 older messages.
            list.onTouchEvent(MotionEvent.obtain(0, touch[1], touch[0], 10, touch[1], 0));
            idle();
        }
        assertEquals(56, list.getCount());
        // The older messages are added above, so row 1 is now the oldest, m1.
        assertEquals("m1", ((UserMessage) list.getItemAtPosition(1)).getContent());

        longPress(list, 1);
        // For an incoming message with a location, the third entry opens a map Intent with its
        // coordinates.
        dialogClick("menu_button3");
        assertEquals(Uri.parse(String.format("geo:%f,%f?q=定位中", 39.5, 116.25)), shadowOf(chat).getNextStartedActivity().getData());
    }

    @Test
    public void s4ContactsListSearchSideBarAndMenu() throws Exception {
        contact("李四", "13700137000");
        contact("张三", "400001");
        contact("阿明", "13300133000");
        Activity screen = open(new Intent(ActionParams.CONTACTFRAGMENT));
        final ListView list = v(screen, "contactlist_lv_contact");
        // Three saved contacts plus the system contact make four rows, filled by a background
        // search, hence the wait.
        until(() -> list.getCount() == 4);
        // the system contact sorts first and row 0 stands for it
        assertEquals("A 阿明", row(list, 1));
        assertEquals("L 李四", row(list, 2));
        // A search also matches phone numbers, and a matching row shows its number.
        type(screen, "contactlist_edit_search", "1370");
        until(() -> list.getCount() == 1);
        assertEquals("L 李四 13700137000", row(list, 0));
        type(screen, "contactlist_edit_search", "");
        until(() -> list.getCount() == 4);

        View sideBar = v(screen, "contactlist_lv_sidebar");
        // The bar is split into 27 equal sections; 25.5/27 of its height lands in the middle of
        // the 26th, which shows Z.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, sideBar.getHeight() * 25.5f / 27, 0));
        assertEquals("Z", t(screen, "contactlist_tv_dialog"));

        click(screen, "contactlist_add_friend");
        assertEquals(View.VISIBLE, v(screen, "contactlist_menu").getVisibility());
        // The add entry opens the edit screen in add mode.
        click(screen, "contactlist_menu_add");
        assertEquals(ADD, follow(screen, ActionParams.EDITCONTACTFRAGMENT).getIntent().getStringExtra("editContactType"));

        // Row 2 is the contact after the system one and the one sorted under A.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertEquals("李四", t(follow(screen, ActionParams.CONTACTDETAILFRAGMENT), "contact_textview_name"));
        longPress(list, 2);
        // The second long-press entry opens a chat with the contact.
        dialogClick("menu_button2");
        assertEquals("李四", t(follow(screen, ActionParams.CHATFRAGMENT), "chat_textview_title"));

        // after a delete the list keeps the system contact and its order
        longPress(list, 2);
        // The fourth entry deletes the contact once it is confirmed.
        dialogClick("menu_button4");
        dialogClick("config_yes");
        type(screen, "contactlist_edit_search", "张三");
        until(() -> list.getCount() == 1);
        type(screen, "contactlist_edit_search", "");
        until(() -> list.getCount() == 3);
        assertEquals("A 阿明", row(list, 1));
        assertEquals("Z 张三", row(list, 2));
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertEquals("张三", t(follow(screen, ActionParams.CONTACTDETAILFRAGMENT), "contact_textview_name"));

        // an older search that ends last changes no tap, and one that ends after the screen closes does not crash
        List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        CountDownLatch release = new CountDownLatch(1);
        // The next search over the contacts blocks until released, so it finishes after the newer
        // search.
        AtomicReference<Thread> older = holdSearch(screen, release, thrown);
        type(screen, "contactlist_edit_search", "1");
        until(() -> older.get() != null);
        type(screen, "contactlist_edit_search", "张三");
        until(() -> list.getCount() == 1);
        // The older, broader search ends last; the list and the tap must still follow the newer
        // one.
        release.countDown();
        older.get().join();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertEquals("张三", t(follow(screen, ActionParams.CONTACTDETAILFRAGMENT), "contact_textview_name"));
        CountDownLatch leave = new CountDownLatch(1);
        // This search is still held when its screen closes, so its late result must be dropped
        // without an error.
        AtomicReference<Thread> left = holdSearch(screen, leave, thrown);
        type(screen, "contactlist_edit_search", "1");
        until(() -> left.get() != null);
        opened.remove(0).close(); // the contacts screen
        leave.countDown();
        left.get().join();
        idle();
        assertTrue(thrown.toString(), thrown.isEmpty());

        // contacts sorted under "#" are equal whichever comes first
        Contact digits = new Contact(), more = new Contact();
        digits.setName("123");
        more.setName("456");
        // Names that start with a digit sort under #, and two such contacts compare as equal in
        // either order.
        assertEquals("#", digits.getSortLetter());
        assertEquals(0, new PinyinComparator().compare(digits, more));
        assertEquals(0, new PinyinComparator().compare(more, digits));
    }

    @Test
    public void s5ContactDetailShowsAndOpensEditOrChat() throws Exception {
        Contact li = contact("李四", "13700137000");
        // The detail screen loads the contact by its stored id.
        Activity detail = open(new Intent(ActionParams.CONTACTDETAILFRAGMENT).putExtra("contactId", li.getId()));
        assertEquals("李四 13700137000", t(detail, "contact_textview_name") + " " + t(detail, "contact_textview_mob"));
        click(detail, "contact_edit");
        assertEquals("李四", t(follow(detail, ActionParams.EDITCONTACTFRAGMENT), "editcontact_edittext_name"));
        click(detail, "contact_layout_beidou");
        assertEquals("李四", t(follow(detail, ActionParams.CHATFRAGMENT), "chat_textview_title"));
        // Opening the chat finishes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void s6EditContactAddsEditsAndDeletes() throws Exception {
        Activity add = open(new Intent(ActionParams.EDITCONTACTFRAGMENT).putExtra("editContactType", ADD));
        type(add, "editcontact_edittext_name", "王五");
        type(add, "editcontact_edittext_phone", "13600136000");
        // Saving a new contact stores it and closes the screen.
        click(add, "editcontact_button_save");
        assertTrue(add.isFinishing());
        final ListView list = v(open(new Intent(ActionParams.CONTACTFRAGMENT)), "contactlist_lv_contact");
        // The new contact plus the system contact.
        until(() -> list.getCount() == 2);
        assertEquals("W 王五", row(list, 1));

        long id = ContactDao.getInstance().getContactByPhone("13600136000").getId();
        // a contact of another country keeps it when edited
        Contact stored = ContactDao.getInstance().getContactById(id);
        // Set in the store before editing, so the save below can show it is kept.
        stored.setCountryCode("CODE_KOREA");
        ContactDao.getInstance().updateUserContact(stored);
        Intent editIntent = new Intent(ActionParams.EDITCONTACTFRAGMENT).putExtra("contactId", id).putExtra("editContactType", EDIT);
        Activity edit = open(editIntent);
        assertEquals("王五", t(edit, "editcontact_edittext_name"));
        type(edit, "editcontact_edittext_name", "王小五");
        // Saving the edited name keeps the country code set above.
        click(edit, "editcontact_button_save");
        assertEquals("王小五", ContactDao.getInstance().getContactById(id).getName());
        assertEquals("CODE_KOREA", ContactDao.getInstance().getContactById(id).getCountryCode());

        Activity delete = open(editIntent);
        // Delete asks for confirmation; confirming removes the contact and closes the screen.
        click(delete, "editcontact_button_delete");
        dialogClick("config_yes");
        assertNull(ContactDao.getInstance().getContactById(id));
        assertTrue(delete.isFinishing());
    }

    @Test
    public void s7ImportPicksAPhoneContactForTheNewMessage() throws Exception {
        Activity newMessage = open(new Intent(ActionParams.NEWMESSAGEFRAGENT));
        // The contact row on the new message screen opens the picker.
        click(newMessage, "layout_contact");
        Activity picker = follow(newMessage, ActionParams.IMPORTCONTACTFRAGMENT);
        ListView list = v(picker, "addcontact_lv_contact");
        assertEquals(2, list.getCount()); // the nameless row is left out
        // A row shows the sort letter, the name and the number as the phone stores it.
        assertEquals("W 王五 +86 136-0013-6000", row(list, 1));
        // Picking a row closes the picker.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(picker.isFinishing());
        // The new message screen reads the pick when it resumes, with the country prefix and
        // separators taken out of the number.
        opened.get(0).pause().resume();
        assertEquals("13600136000", t(newMessage, "rdmessage_edittext_toCardNumber"));

        // an older search that ends last changes no pick, and one that ends after the screen closes does not crash
        Activity again = open(new Intent(ActionParams.IMPORTCONTACTFRAGMENT));
        final ListView all = v(again, "addcontact_lv_contact");
        List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        CountDownLatch release = new CountDownLatch(1);
        // As on the contacts screen: a held older search finishes after a newer one, and another
        // is held until after its screen closes.
        AtomicReference<Thread> older = holdSearch(again, release, thrown);
        type(again, "addcontact_et_search", "136");
        until(() -> older.get() != null);
        type(again, "addcontact_et_search", "135");
        until(() -> all.getCount() == 1);
        release.countDown();
        older.get().join();
        all.performItemClick(all.getChildAt(0), 0, all.getItemIdAtPosition(0));
        // The pick comes from the newer search's only row, the number with 135.
        assertEquals("13500135000", MainApp.getInstance().newChatTo);
        CountDownLatch leave = new CountDownLatch(1);
        AtomicReference<Thread> left = holdSearch(again, leave, thrown);
        type(again, "addcontact_et_search", "1");
        until(() -> left.get() != null);
        opened.remove(opened.size() - 1).close(); // the second picker
        leave.countDown();
        left.get().join();
        idle();
        assertTrue(thrown.toString(), thrown.isEmpty());
    }

    @Test
    public void s8EditSosShowsValidatesAndNeedsALink() throws Exception {
        MainApp.getInstance().setSosName("赵六");
        MainApp.getInstance().setSosMob("13500135000");
        MainApp.getInstance().setSosMail("zl@example.com");
        Activity screen = open(new Intent(ActionParams.EDITSOSFRAGMENT));
        assertEquals("赵六 13500135000", t(screen, "editsos_editText_name") + " " + t(screen, "editsos_editText_mob"));
        type(screen, "editsos_editText_mob", "12345");
        click(screen, "editsos_button_save");
        // A number that is not a mobile number is rejected before anything is sent.
        assertEquals("请输入正确的紧急联系人手机号码", toast());
        networkOff();
        click(screen, "editsos_button_save");
        // With no network and no link there is no way to send the change.
        assertEquals("请先连接蓝牙登陆或开启网络", toast());

        // over Beidou: the request goes to the server card, the receipt confirms it
        BoxPeripheral box = connectBox();
        type(screen, "editsos_editText_name", "钱七");
        type(screen, "editsos_editText_mob", "13500135001");
        click(screen, "editsos_button_save");
        // With a link the request goes over Beidou and the user is told to wait.
        assertEquals("正在通过北斗发送请求,请稍等", toast());
        byte[] frame = box.awaitFrame("$CCTXA,0400001,", 5000);
        assertNotNull("no request frame", frame);
        String line = new String(frame, StandardCharsets.US_ASCII);
        // The mobile number is written as five bytes of hex, as the receiver is in message frames.
        assertTrue(line, line.contains(",000017" + BdCommonMethod.castDcmStringToHexString("13500135001", 5)));
        // A receipt from the server card confirms the change, and the saved name then shows in
        // settings.
        box.answer(sentence("$BDTXR,1,0400001,1,,00000F00"));
        until(() -> "修改成功".equals(toast()));
        assertEquals("钱七", t(open(new Intent(ActionParams.SETTINGFRAGMENT)), "setting_textview_sos"));
    }

    @Test
    public void s9LoginShowsUserChecksInputAndLogsOut() throws Exception {
        MainApp.getInstance().setName("张三");
        Activity screen = open(new Intent(ActionParams.LOGINFRAGMENT));
        // The screen fills in the current user's phone and name.
        assertEquals(USER + " 张三", t(screen, "login_et_phone") + " " + t(screen, "login_et_name"));
        click(screen, "login_btn_login");
        // Logging in needs both the phone and the code.
        assertEquals("请先填写手机号和验证码", toast());
        type(screen, "login_et_phone", "1380");
        // A code is requested only for a full phone number.
        click(screen, "login_btn_getcode");
        assertEquals("请先填写手机号码", toast());
        networkOff();
        type(screen, "login_et_phone", USER);
        type(screen, "login_et_psw", "1234");
        click(screen, "login_btn_login");
        // Login needs the network, which is off.
        assertEquals("无信号，请在有网络情况下尝试", toast());

        click(screen, "login_btn_cancel");
        // Confirming the logout clears the stored user phone.
        dialogClick("config_yes");
        assertEquals("", MainApp.getInstance().getUserphone());
        assertEquals("注销成功", toast());
    }

    @Test
    public void s10ConnectListsScannedBoxesAndConnects() throws Exception {
        String address = nextAddress();
        BoxPeripheral box = new BoxPeripheral();
        // The box is ready at its address but is listed only when a scan reports it below.
        box.attach(address);
        Activity screen = open(new Intent(ActionParams.CONNECTFRAGMENT));
        // a box that does not answer: the wait dialog closes when its connect times out
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A named device with no box behind it never answers the connect.
        BluetoothDevice silent = adapter.getRemoteDevice(nextAddress());
        shadowOf(silent).setName("海聊盒子B");
        // scanned reports it twice plus a nameless device, and expects one row.
        ListView list = scanned(screen, silent.getAddress());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The connect attempt has begun once a GATT client exists for the device.
        until(() -> !shadowOf(silent).getBluetoothGatts().isEmpty());
        // Six seconds of main-looper time pass the connect timeout, which shows a toast and closes
        // the wait dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("连接超时", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The real box is reported to the same scan and listed below the silent one.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(address), -40, new byte[0]);
        assertEquals("BoxPeripheral", row(list, 1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(box.awaitConnected(5000));
        // After connecting, the SDK writes the version command.
        assertNotNull(box.awaitFrame(BaseHandler.CMD_VERSION_OUT, 5000)); // the version check follows
        assertEquals("连接成功", toast());
    }

    @Test
    public void s11SettingsShowsTheCardAndStatusTheBoxReports() throws Exception {
        BoxPeripheral box = connectBox();
        final Activity screen = open(new Intent(ActionParams.SETTINGFRAGMENT));
        assertEquals(USER, t(screen, "setting_tv_username"));
        // Neither a name nor an SOS contact is set, and both rows say so.
        assertEquals("未设置 未设置", t(screen, "setting_textview_name") + " " + t(screen, "setting_textview_sos"));
        // Called with a null callback, as a host app may; the screen still shows the card the
        // reply carries.
        DradebexManager.getDradebexManager().getCardInfo(null); // as a host app asks; the screen shows the answer
        assertNotNull(box.awaitFrame(BaseHandler.CMD_CARDINFO_OUT_2, 5000));
        box.answer(sentence("$BDICI,0412345,0000000,0000000,0,60,3,0"));
        assertEquals("0412345", t(screen, "setting_tv_id"));
        // Level 3 and a frequency of 60 in the reply show as this text.
        assertEquals("三级卡(60s)", t(screen, "setting_tv_cardkind"));

        // This status carries 85 for the battery and the beam values the signal image follows.
        box.answer(sentence("$BDHDX,0412345,000000000000000,1,85,0,1,4,4,3,4,2,0,0,0,0,0,0,0,3"));
        idle();
        assertEquals("85%", t(screen, "setting_textview_power"));
        assertEquals(app().getResources().getIdentifier("signal_good3", "drawable", app().getPackageName()), shadowOf(((ImageView) v(screen, "setting_imageview_signal1")).getDrawable()).getCreatedFromResId());
        // The status loop shows the idle state once it runs.
        until(() -> "空闲".equals(t(screen, "setting_tv_state")));

        // the link drops: back on the screen it reads offline, and the status loop leaves that
        box.disconnect();
        ActivityController<?> controller = opened.get(opened.size() - 1);
        // Pausing and resuming makes the screen read the link state again.
        controller.pause().resume();
        long end = System.currentTimeMillis() + 2500;
        // For 2.5 s, long enough for the status loop to run, the offline text must stay.
        while (System.currentTimeMillis() < end) {
            assertEquals("离线", t(screen, "setting_tv_state"));
            Thread.sleep(10);
            idle();
        }

        // the name row opens the login screen, where the name is entered
        click(screen, "setting_layout_name");
        // The name row starts the login screen.
        assertEquals(ActionParams.LOGINFRAGMENT, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void s12BlePickerListsNamedBoxesOnce() throws Exception {
        // A plain Activity hosts the picker fragment on its own, outside MainActivity.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        opened.add(host);
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, new ATestFragment()).commitNow();
        String address = nextAddress();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setName("海聊盒子A");
        ListView list = scanned(host.get(), address);
        // Only the named device is listed, once, though it was reported twice.
        assertEquals("海聊盒子A", row(list, 0));
        assertEquals(View.GONE, v(host.get(), "connect_layout_nofound").getVisibility());
        // leaving the picker ends its scan
        host.get().getFragmentManager().beginTransaction().remove(host.get().getFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        // Removing the fragment unregisters its scan callback.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    /** The phone's contacts as ImportContactFragment queries them (Robolectric has no contacts provider). */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Only queries are used; the write methods change nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        /**
         * Every query gets the same three rows, whatever the projection, selection or sort; the
         * third has an empty name.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID, Phone.LABEL});
            cursor.addRow(new Object[]{"王五", "+86 136-0013-6000", 7L, null});
            cursor.addRow(new Object[]{"Alice", "13500135000", 8L, null});
            cursor.addRow(new Object[]{"", "13400134000", 9L, null});
            return cursor;
        }
    }

    // ---- driving the screens ----

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Resolves the Intent through the manifest as startActivity does, and opens that screen. */
    private Activity open(Intent intent) {
        // Intents that startActivity resolves must carry the DEFAULT category, which
        // MATCH_DEFAULT_ONLY enforces; the launcher entry is resolved without it.
        int flags = intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? 0 : PackageManager.MATCH_DEFAULT_ONLY;
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, flags);
        assertNotNull("no screen for " + intent, info);
        // Every action must resolve to MainActivity; which screen shows depends on the Intent it
        // is built with.
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        // setup runs create, start and resume, as for a screen that is shown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /** Opens the screen that from started last, after checking its action. */
    private Activity follow(Activity from, String action) {
        // Takes the next Intent the screen started, so each call consumes one start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(action, next.getAction());
        return open(next);
    }

    private static Intent chatIntent(Contact contact) {
        // The chat screen needs the contact and the message type as extras.
        return new Intent(ActionParams.CHATFRAGMENT).putExtra("contact", contact).putExtra("msgType", MsgType.MSG_TOBD);
    }

    /**
     * Views are found by resource name, so a missing id fails in v with that name.
     */
    private static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T v(Activity activity, String name) {
        // The cast is unchecked; a wrong type fails where the result is used.
        T view = (T) activity.findViewById(id(name));
        assertNotNull(name, view);
        return view;
    }

    private static String t(Activity activity, String name) {
        return ((TextView) v(activity, name)).getText().toString();
    }

    /**
     * Setting the text fires the text watchers, and idling runs what they post.
     */
    private static void type(Activity activity, String name, String text) {
        ((TextView) v(activity, name)).setText(text);
        idle();
    }

    private static void click(Activity activity, String name) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(v(activity, name).performClick());
        idle();
    }

    private static void longPress(ListView list, int position) {
        idle();
        // Child views cover only the visible rows, so the position is made relative to the first
        // visible one.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Calls the long-click listener directly with the row and its id, as the list would.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        idle();
    }

    private static void dialogClick(String name) {
        // The menu or confirmation is the latest dialog; its button is found by id and clicked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id(name)).performClick());
        idle();
    }

    /** The visible texts of a list row, joined by spaces. */
    private static String row(ListView list, int position) {
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("no row " + position, row);
        StringBuilder sb = new StringBuilder();
        texts(row, sb);
        return sb.toString().trim();
    }

    private static void texts(View view, StringBuilder sb) {
        // Texts are gathered depth first, skipping hidden views with their children and empty
        // texts, so a contact row reads as sort letter then name.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            sb.append(' ').append(((TextView) view).getText());
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts to it); 5 s at most. */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            // Fails once 5 s have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    private static int unreadBadge(ListView list) {
        idle();
        // The first row's unread count view; it is shown only while the chat has unread messages.
        return list.getChildAt(0).findViewById(id("recentchat_tv_unreadmsgcount")).getVisibility();
    }

    private static String toast() {
        // Only the latest toast is read, so each must be checked before the next one appears.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void networkOff() {
        // With no active network the screens treat the phone as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Lets the screen's first scan start, then reports the device twice and a nameless one. */
    private static ListView scanned(Activity screen, String address) {
        // The screen starts its scan after a short delay; 200 ms of main-looper time lets it
        // begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("请选择海聊盒子", t(screen, "connect_textview_title"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Fails unless exactly one scan is running.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        scan.onLeScan(device, -40, new byte[0]);
        // The same device reported twice with different strengths must give one row, and the
        // nameless device none.
        scan.onLeScan(device, -41, new byte[0]);
        scan.onLeScan(adapter.getRemoteDevice(nextAddress()), -60, new byte[0]);
        idle();
        ListView list = v(screen, "connect_listView_connect");
        assertEquals(1, list.getCount());
        return list;
    }

    /**
     * Holds the screen's next search over its contacts until released, as a slow one, and records
     * what that search thread throws.
     */
    private static AtomicReference<Thread> holdSearch(Activity screen, final CountDownLatch release, final List<Throwable> thrown) throws Exception {
        // The contacts and picker screens keep their list in a private field named contacts on the
        // fragment in main_container.
        Fragment fragment = screen.getFragmentManager().findFragmentById(id("main_container"));
        Field field = fragment.getClass().getDeclaredField("contacts");
        field.setAccessible(true);
        final AtomicReference<Thread> held = new AtomicReference<Thread>();
        @SuppressWarnings("unchecked")
        List<Contact> contacts = (List<Contact>) field.get(fragment);
        // The copy holds the same contacts but blocks the first iteration made off the main
        // thread.
        field.set(fragment, new ArrayList<Contact>(contacts) {
            @Override
            public Iterator<Contact> iterator() {
                // compareAndSet lets only the first background iteration block and records its
                // thread, which the test polls to know the search has begun.
                if (Looper.myLooper() != Looper.getMainLooper() && held.compareAndSet(null, Thread.currentThread())) {
                    // Exceptions on the held thread are recorded, so a crash after the screen
                    // closes fails the test instead of going unseen.
                    Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.iterator();
            }
        });
        return held;
    }

    // ---- data and the box ----

    private static Contact contact(String name, String phone) {
        Contact contact = new Contact();
        contact.setName(name);
        contact.setPhone(phone);
        contact.setAdmin(USER);
        // Returns the saved contact, whose id the detail and edit screens are opened with.
        return ContactDao.getInstance().saveUserContact(contact);
    }

    private static UserMessage newMessage(String chatTo, String content) {
        UserMessage message = new UserMessage();
        // Each message takes the next id from MainApp's counter.
        message.setMsgId(MainApp.getAutoIncreaseMsgID());
        message.setMsgType(MsgType.MSG_TOBD);
        message.setChatTo(chatTo);
        message.setContent(content);
        message.setSendLocation("false");
        return message;
    }

    /** A delivered message stored in the chat with chatTo. */
    private static UserMessage message(String chatTo, String content, IOType ioType) {
        UserMessage message = newMessage(chatTo, content);
        message.setAdmin(USER);
        message.setIoType(ioType);
        // Stored as delivered, so no send or timeout applies to it.
        message.setDataStatusType(DataStatusType.SUCCESS);
        return UserMessageDao.getInstance().saveUserMessage(message);
    }

    private static String nextAddress() {
        // The counter's hex form is the last octet: the first box gets AA:BB:CC:DD:EE:01.
        return String.format("AA:BB:CC:DD:EE:%02X", ++boxes);
    }

    /** Connects a fresh box stand-in through the SDK; the box then reports a good signal. */
    private static BoxPeripheral connectBox() throws Exception {
        String address = nextAddress();
        BoxPeripheral box = new BoxPeripheral();
        box.attach(address);
        // The callbacks are empty; the test waits on the box and on bleOnline instead.
        DradebexManager.getDradebexManager().connectBle(address, new HlConnectCallBack() {
            public void onConnectSuccess(String message) { }
            public void onDisconnect(String message) { }
            public void onFailed(String errorMessage) { }
        });
        assertTrue(box.awaitConnected(5000));
        until(() -> MainApp.getInstance().bleOnline);
        // Beam values of 4 make a good signal, which enables the send buttons.
        box.answer(sentence("$BDHDX,0412345,000000000000000,1,85,0,1,4,4,4,4,4,0,0,0,0,0,0,0,0"));
        return box;
    }

    /** A Beidou message from the given phone, in the SDK's own layout with the given type (1E: offline). */
    private static byte[] txr(String from, String content, String type) {
        // The SDK's own encoding of a message from this phone; the byte at hex digits 4 to 6 is
        // then replaced with the given type.
        String hex = DradebexMethod.getInstance().castUserMessageToCardMessageDto(newMessage(from, content)).getContent();
        return sentence("$BDTXR,1,0400001,1,," + hex.substring(0, 4) + type + hex.substring(6));
    }

    private static byte[] sentence(String body) {
        // The checksum covers the body before '*', and the sentence ends with CR LF.
        return (body + "*" + BdCommonMethod.getCheckSum(body) + "\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    /** The next $CCTXA to the server card: id, type (Beidou), time, receiver, no location, then the encrypted text. */
    private static void assertMessageFrame(BoxPeripheral box, String to, String content) throws Exception {
        byte[] frame = box.awaitFrame("$CCTXA,0400001,", 5000);
        assertNotNull("no message frame", frame);
        String line = new String(frame, StandardCharsets.US_ASCII);
        // The content is the hex field after the last comma, up to the checksum.
        String hex = line.substring(line.lastIndexOf(',') + 1, line.indexOf('*'));
        assertEquals("10", hex.substring(4, 6));
        // The receiver as five bytes of hex: 13900139000 becomes the ten hex digits from 18 to 28.
        assertEquals(BdCommonMethod.castDcmStringToHexString(to, 5), hex.substring(18, 28));
        assertEquals("00", hex.substring(28, 30));
        // Everything from digit 30 is encrypted; decrypting gives the characters' hex, which is
        // read back as text.
        assertEquals(content, BdCommonMethod.castHexStringToHanziString(KvEncryptUntil.deCryptHexString(hex.substring(30))));
    }
}
