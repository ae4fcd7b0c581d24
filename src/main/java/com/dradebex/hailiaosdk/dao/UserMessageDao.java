/*
 * Lazily created singleton for the signed-in account's chat messages. Its admin column is matched
 * against MainApp's username, where the other DAOs here use the phone. Messages carry an ioType of
 * IN or OUT plus a dataStatusType, and lookups return the newest match by createdTime or null. The
 * unread count is summed from the recent chat table rather than from message rows.
 */
package com.dradebex.hailiaosdk.dao;

import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.entity.RecentChat;
import com.dradebex.hailiaosdk.entity.UserMessage;

import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.db.table.TableInfo;

public class UserMessageDao {
    private static UserMessageDao userMessageDao = null;

    public static UserMessageDao getInstance() {
        if (userMessageDao == null) {
            userMessageDao = new UserMessageDao();
            MainApp.getInstance().getDb().checkTableExist(UserMessage.class);
        }

        return userMessageDao;
    }

    /**
     * 返回与某人的历史聊天信息
     *
     * @param showRowNumber
     * @param chatTo
     * @return List<UserMessage></>
     */
    public List<UserMessage> getUserMessages(int showRowNumber, String chatTo) {
        // Filters by the escaped chatTo and the current username. showRowNumber is forwarded
        // unchanged to the database call.
        return MainApp.getInstance().getDb().findAllByWhere(UserMessage.class, " chatTo='" + escapeSqlValue(chatTo) + "' and admin='" + MainApp.getInstance().getUsername() + "'", showRowNumber);
    }

    /**
     * 保存单条聊天记录，返回保存的聊天对象
     *
     * @param userMessage
     * @return UserMessage
     */
    public UserMessage saveUserMessage(UserMessage userMessage) {
        MainApp.getInstance().getDb().saveBindId(userMessage);
        return userMessage;
    }

    /**
     * 删除单条聊天记录
     *
     * @param userMessage
     */
    public void deleteUserMessage(UserMessage userMessage) {
        MainApp.getInstance().getDb().delete(userMessage);
    }

    /**
     * 删除与某人的所有聊天记录
     *
     * @param chatTo
     */
    public void deleteUserMessages(String chatTo) {
        // Deletes every message with chatTo for this account. RecentChat rows are not touched
        // here.
        MainApp.getInstance().getDb().deleteByWhere(UserMessage.class, "chatTo='" + escapeSqlValue(chatTo) + "' and admin='" + MainApp.getInstance().getUsername() + "'");
    }

    /**
     * 根据报文id获取发送报文
     *
     * @param msgId
     * @return UserMessage
     */
    public UserMessage getOutUserMessageByMsgId(int msgId) {
        // If several outgoing rows share a msgId, sorting by createdTime descending makes the
        // newest one win. msgId is an int and is inserted unquoted.
        List<UserMessage> userMessages = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class,
                " ioType='OUT' and  msgId=" + msgId + " and admin='" + MainApp.getInstance().getUsername() + "' order by createdTime desc ");
        if (userMessages == null || userMessages.size() == 0)
            return null;
        return userMessages.get(0);
    }

    /**
     * 根据报文id获取接收报文
     *
     * @param msgId
     * @param chatToNumber
     * @return
     */
    public UserMessage getInUserMessageByMsgId(int msgId, String chatToNumber) {
        // Incoming lookups also match chatToNumber, so equal msgIds from different contacts are
        // kept apart.
        List<UserMessage> userMessages = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class,
                " ioType='IN' and  msgId=" + msgId + " and chatTo='" + escapeSqlValue(chatToNumber) + "' and admin='" + MainApp.getInstance().getUsername() + "' order by createdTime desc ");
        if (userMessages == null || userMessages.size() == 0)
            return null;
        return userMessages.get(0);
    }

    /**
     * 返回最近一条排队中的发送信息
     *
     * @return
     */
    public UserMessage getUserMessageRecentSent() {
        // Only outgoing rows still in QUEUE status qualify, and the most recently created one is
        // returned.
        List<UserMessage> userMessages = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class,
                " ioType='OUT' and dataStatusType='QUEUE'  and admin='" + MainApp.getInstance().getUsername() + "' order by createdTime desc ");
        if (userMessages == null || userMessages.size() == 0)
            return null;
        return userMessages.get(0);
    }

    /**
     * 根据创建id返回发送的指定信息
     *
     * @param id
     * @return
     */
    public UserMessage getUserMessageById(long id) {
        // Restricted to outgoing rows, so an incoming message with this id gives null.
        List<UserMessage> userMessages = MainApp.getInstance().getDb().findAllByWhere(UserMessage.class,
                " ioType='OUT'  and id=" + id + " and admin='" + MainApp.getInstance().getUsername() + "'");
        if (userMessages == null || userMessages.size() == 0)
            return null;
        return userMessages.get(0);
    }

    /**
     * 返回有多少条新消息未读
     *
     * @return int
     */
    public int getNewMsgCount() {
        // TableInfo supplies the RecentChat table name, and the query sums that table's
        // unReadCount for the current username.
        DbModel model = MainApp.getInstance().getDb().findDbModelBySQL(
                "select sum(unReadCount) count from "
                        + TableInfo.get(RecentChat.class).getTableName()
                        + " where admin = '" + MainApp.getInstance().getUsername() + "'");
        // SUM over no rows yields NULL, which maps to 0. For example, no recent chats give 0, and
        // chats with 2 and 3 unread give 5.
        return model.get("count") == null ? 0 : model.getInt("count");
    }

    /**
     * Relies on the entity already having an id from an earlier save or read.
     */
    public void updateUserMessage(UserMessage userMessage) {
        MainApp.getInstance().getDb().update(userMessage);
    }

    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
