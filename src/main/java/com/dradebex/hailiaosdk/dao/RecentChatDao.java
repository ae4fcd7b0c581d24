/*
 * Lazily created singleton for the signed-in account's recent chat summaries, one per contact. The
 * listing sorts by lastUpdateTime descending so the latest conversation comes first. A lookup by
 * chatTo returns one summary or null, and saves, updates and deletes hand the entity straight to
 * the MainApp database.
 */
package com.dradebex.hailiaosdk.dao;

import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.entity.RecentChat;

import java.util.List;

public class RecentChatDao {
    private static RecentChatDao recentChatDao = null;

    public static RecentChatDao getInstance() {
        if (recentChatDao == null) {
            recentChatDao = new RecentChatDao();
            // The RecentChat table is checked only when the instance is first created.
            MainApp.getInstance().getDb().checkTableExist(RecentChat.class);
        }

        return recentChatDao;
    }

    /**
     * 返回最近聊天信息列表
     *
     * @return List<RecentChat></>
     */
    public List<RecentChat> getRecentChats() {
        return MainApp.getInstance().getDb().findAllByWhere(RecentChat.class, " admin='" + MainApp.getInstance().getUserphone() + "' order by lastUpdateTime desc ");
    }

    /**
     * 保存单条最近聊天信息
     *
     * @param recentChat
     * @return RecentChat
     */
    public RecentChat saveRecentChat(RecentChat recentChat) {
        // Returns the same object it was given.
        MainApp.getInstance().getDb().saveBindId(recentChat);
        return recentChat;
    }

    /**
     * 根据发给别人的手机号返回最近聊天信息
     *
     * @param chatTo
     * @return RecentChat
     */
    public RecentChat getRencentChatByChatTo(String chatTo) {
        // Current account's chat with chatTo; returns the first match or null when none.
        List<RecentChat> recentChats = MainApp.getInstance().getDb().findAllByWhere(RecentChat.class, "chatTo='" + escapeSqlValue(chatTo) + "' and admin='" + escapeSqlValue(MainApp.getInstance().getUserphone()) + "'");
        if (recentChats == null || recentChats.size() == 0)
            return null;
        return recentChats.get(0);
    }

    /**
     * 更新最近聊天信息
     *
     * @param recentChat
     */
    public void updateRecentChat(RecentChat recentChat) {
        // The row to change is chosen by the database object from the entity itself, so the entity
        // must come from an earlier save or read.
        MainApp.getInstance().getDb().update(recentChat);
    }

    /**
     * 删除指定的最近聊天信息
     *
     * @param recentChat
     */
    public void deleteRecentChat(RecentChat recentChat) {
        MainApp.getInstance().getDb().delete(recentChat);
    }

    /**
     * Doubles single quotes; null stays null.
     */
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
