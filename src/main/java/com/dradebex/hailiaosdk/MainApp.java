/*
 * Keeps process-wide state reachable through the static getInstance, which onCreate sets, so no
 * caller may use it before the Application exists. Profile values live in the hailiao
 * SharedPreferences and each setter writes with apply. Live device state (card number and type,
 * beam power levels, BLE flags, send countdown) sits in public fields that DradebexHandler writes
 * and screens read. Lifecycle callbacks keep a list of open activities so exit can finish them
 * all, and updateRecentChatTable joins each saved message to its conversation row through
 * RecentChatDao and ContactDao.
 */
package com.dradebex.hailiaosdk;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dradebex.hailiaosdk.beidou.DradebexBusiness;
import com.dradebex.hailiaosdk.beidou.DradebexManager;
import com.dradebex.hailiaosdk.constant.BdSignalType;
import com.dradebex.hailiaosdk.constant.CardType;
import com.dradebex.hailiaosdk.constant.CountryCodeType;
import com.dradebex.hailiaosdk.constant.IOType;
import com.dradebex.hailiaosdk.dao.ContactDao;
import com.dradebex.hailiaosdk.dao.RecentChatDao;
import com.dradebex.hailiaosdk.dradebexListner.HlConnectCallBack;
import com.dradebex.hailiaosdk.entity.Contact;
import com.dradebex.hailiaosdk.entity.RecentChat;
import com.dradebex.hailiaosdk.entity.UserMessage;
import com.dradebex.hailiaosdk.util.CommonMethod;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's application: the database, the logged-in user's profile (kept across starts) and the
 * state of the connected Beidou device that the screens read.
 */
public class MainApp extends Application {
    private static MainApp instance;
    /**
     * Last id handed out; starting from 0 makes the first id returned 1.
     */
    private static int autoIncreaseMsgID = 0;

    /**
     * 当前打开的聊天对象, its unread count stays 0
     */
    public static String currentChatTo;

    private FinalDb db;
    private SharedPreferences preferences;
    /**
     * Every activity that has been created and not yet destroyed, in creation order; only the
     * callbacks registered in onCreate fill it.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    /**
     * 新消息的收件人, shown again when the new-message screen resumes
     */
    public String newChatTo;
    /**
     * 距下次可发送的秒数, 0 when a message may be sent
     */
    public int sentWaitSec = 0;
    /**
     * 卡的发送频度(秒)
     */
    public int sendFreq = 60;
    /**
     * Set from each card-info reply by DradebexHandler; null until the first one arrives.
     */
    public CardType cardType;
    /**
     * Empty until a card-info reply fills it; sendBindRequestByBeidou puts whatever is here into
     * the login message.
     */
    public String userCardNumber = "";
    /**
     * 三个波束的功率等级
     */
    public int gl1, gl2, gl3;
    /**
     * Set true by onConnectBleSuccess and false by onDisConnectBleSuccess in DradebexHandler.
     */
    public boolean bleOnline = false;
    /**
     * Raised by DradebexHandler.connectBle and lowered on success or when its 5-second timeout
     * runs, whichever comes first.
     */
    public boolean isConnecting = false;
    /**
     * startConnectBle's callback clears it on success or failure, but a disconnect report leaves
     * it unchanged.
     */
    public boolean isRepeatConnecting = false;
    /**
     * The address that startConnectBle hands to DradebexManager when reconnecting.
     */
    public String bleaddress;
    /**
     * connectL600 sets this to the L600 version text.
     */
    public String machineVersion;
    /**
     * The three country fields all start from CODE_CHINA; changing one does not update the others.
     */
    public String country = CountryCodeType.CODE_CHINA.nameValue();
    public String zoneNumber = CountryCodeType.CODE_CHINA.codeValue();
    public CountryCodeType countryCodeType = CountryCodeType.CODE_CHINA;
    /**
     * 系统会话的联系人
     */
    public Contact sysContact;

    /**
     * Returns null until onCreate has run.
     */
    public static MainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("hailiao", MODE_PRIVATE);
        // Opens or creates hailiao.db through FinalDb; getDb hands out this one instance.
        db = FinalDb.create(this, "hailiao.db");
        // Built in memory on each start with id 0; nothing here stores it through a DAO.
        sysContact = new Contact();
        sysContact.setId(0);
        sysContact.setName("海聊团队");
        sysContact.setPhone("10000");
        // Only creation and destruction are tracked, which is all exit needs to find the open
        // activities.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public FinalDb getDb() {
        return db;
    }

    /**
     * 报文id, 0..65535 (written as 2 bytes)
     */
    public static synchronized int getAutoIncreaseMsgID() {
        // Synchronized so concurrent senders never get the same id; after 65535 the next call
        // gives (65535 + 1) % 65536 = 0, so 0 is returned once per wrap even though the very first
        // call returns 1.
        autoIncreaseMsgID = (autoIncreaseMsgID + 1) % 65536;
        return autoIncreaseMsgID;
    }

    //region 用户资料, kept across starts
    public String getUserphone() {
        // A missing key reads as an empty string here and in the SOS mobile, mail and card-number
        // getters, but as null in getName and getSosName.
        return preferences.getString("userphone", "");
    }

    public void setUserphone(String userphone) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after already sees the new value.
        preferences.edit().putString("userphone", userphone).apply();
    }

    /**
     * The DAOs read the logged-in phone under this name too.
     */
    public String getUserPhone() {
        return getUserphone();
    }

    public String getUsername() {
        // The user name is the phone number; no separate key is stored for it.
        return getUserphone();
    }

    public String getName() {
        return preferences.getString("name", null);
    }

    public void setName(String name) {
        preferences.edit().putString("name", name).apply();
    }

    public String getSosName() {
        return preferences.getString("sosName", null);
    }

    public void setSosName(String sosName) {
        preferences.edit().putString("sosName", sosName).apply();
    }

    public String getSosMob() {
        return preferences.getString("sosMob", "");
    }

    public void setSosMob(String sosMob) {
        preferences.edit().putString("sosMob", sosMob).apply();
    }

    public String getSosMail() {
        return preferences.getString("sosMail", "");
    }

    public void setSosMail(String sosMail) {
        preferences.edit().putString("sosMail", sosMail).apply();
    }

    public String getServerCardNumber() {
        return preferences.getString("serverCardNumber", "");
    }

    public void setServerCardNumber(String serverCardNumber) {
        preferences.edit().putString("serverCardNumber", serverCardNumber).apply();
    }

    public String getLastCardNumber() {
        return preferences.getString("lastCardNumber", "");
    }

    public void setLastCardNumber(String lastCardNumber) {
        preferences.edit().putString("lastCardNumber", lastCardNumber).apply();
    }

    public float getBalance() {
        // 0 until a value is saved; DradebexHandler stores the balance carried by every chat
        // receipt.
        return preferences.getFloat("balance", 0);
    }

    public void setBalance(float balance) {
        preferences.edit().putFloat("balance", balance).apply();
    }

    /**
     * 自动上报位置的间隔(秒), 0: 关闭
     */
    public int getLocationCommitFreq() {
        return preferences.getInt("locationCommitFreq", 0);
    }

    /**
     * 自动同步消息的间隔(秒), 0: 禁止
     */
    public int getGetUnreadMsgFreq() {
        return preferences.getInt("getUnreadMsgFreq", 0);
    }
    //endregion

    /**
     * 发送后开始倒计时, once a second from sendFreq down to 0
     */
    public void startNewSentWaitSecTimer() {
        // Resets the countdown first: with sendFreq 60 the thread sleeps 60 times and sentWaitSec
        // reaches 0 after about a minute.
        sentWaitSec = sendFreq;
        new Thread() {
            @Override
            public void run() {
                while (sentWaitSec > 0) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread where it stands, leaving sentWaitSec above
                        // 0.
                        return;
                    }
                    sentWaitSec--;
                }
            }
        }.start();
    }

    /**
     * 由三个波束的功率判断能否发送: any beam at 4 or more is good, at 2 or more weak, else bad.
     */
    public BdSignalType isBeidouSignCanSend() {
        // Only the strongest beam counts: levels 1, 3 and 0 give 3, which is WEAK.
        int max = Math.max(gl1, Math.max(gl2, gl3));
        if (max >= 4) return BdSignalType.BDSIGNAL_GOOD;
        if (max >= 2) return BdSignalType.BDSIGNAL_WEAK;
        return BdSignalType.BDSIGNAL_BAD;
    }

    public void showMsg(final String msg) {
        // Posted to the main looper so callers on device or worker threads can still show a toast,
        // which needs a Looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApp.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 新建或更新消息所属的最近会话
     */
    public void updateRecentChatTable(UserMessage userMessage) {
        // One row per peer, found by the message's chatTo.
        RecentChat recentChat = RecentChatDao.getInstance().getRencentChatByChatTo(userMessage.getChatTo());
        boolean isNew = recentChat == null;
        if (isNew) {
            recentChat = new RecentChat();
            recentChat.setChatTo(userMessage.getChatTo());
            // A new row takes the saved contact's name for that phone, or the raw number when no
            // contact matches, and starts with an empty script.
            Contact contact = ContactDao.getInstance().getContactByPhone(userMessage.getChatTo());
            recentChat.setName(contact == null ? userMessage.getChatTo() : contact.getName());
            recentChat.setScript("");
        }
        // Owner, type, last content and time are refreshed for new and existing rows alike.
        recentChat.setAdmin(getUserphone());
        recentChat.setMsgType(userMessage.getMsgType());
        recentChat.setLastContent(userMessage.getContent());
        recentChat.setLastUpdateTime(CommonMethod.CalendarToString(null, null));
        // Only incoming messages for a conversation that is not open raise the unread count; with
        // currentChatTo null, equals fails and every incoming message counts, while outgoing
        // messages never reset the count.
        if (userMessage.getIoType() == IOType.IN && !userMessage.getChatTo().equals(currentChatTo)) {
            recentChat.setUnReadCount(recentChat.getUnReadCount() + 1);
        }
        // Insert only a row the DAO did not return; update the rest.
        if (isNew) {
            RecentChatDao.getInstance().saveRecentChat(recentChat);
        } else {
            RecentChatDao.getInstance().updateRecentChat(recentChat);
        }
    }

    /**
     * 申请离线消息
     */
    public void getUnReadMessage() {
        DradebexBusiness.getInstance().sendGetUnReadMessage();
    }

    /**
     * 重新连接上次的盒子
     */
    public void startConnectBle() {
        // Both success and failure clear isRepeatConnecting; a disconnect report leaves it as is.
        DradebexManager.getDradebexManager().connectBle(bleaddress, new HlConnectCallBack() {
            @Override
            public void onConnectSuccess(String message) {
                isRepeatConnecting = false;
            }

            @Override
            public void onDisconnect(String message) {
            }

            @Override
            public void onFailed(String errorMessage) {
                isRepeatConnecting = false;
            }
        });
    }

    /**
     * 退出: closes every open screen
     */
    public void exit() {
        // Loops over a copy because onActivityDestroyed removes entries from activities, so the
        // live list may shrink while the loop runs.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
