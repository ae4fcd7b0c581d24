/*
 * Singleton for lost messages that inherits the generic id-based operations and the table check
 * from BaseDaoImpl through its LostMessage type argument. Its own queries select rows by the
 * ownerPhone column and trim the result to fixed sizes: all rows, at most ten, at most one, or at
 * most 99. getInstance is synchronized, so concurrent first calls still build a single instance.
 */
package com.dradebex.hailiaosdk.dao;

import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.entity.LostMessage;

import java.util.List;

public class LostMessageDaoImpl extends BaseDaoImpl<LostMessage> {
    private static LostMessageDaoImpl lostMessageDaoImpl;

    public static synchronized LostMessageDaoImpl getInstance() {
        if (lostMessageDaoImpl == null) {
            // Runs BaseDaoImpl's constructor, which resolves LostMessage as the entity class and
            // checks its table.
            lostMessageDaoImpl = new LostMessageDaoImpl();
        }
        return lostMessageDaoImpl;
    }

    /**
     * 取得当前账号的丢失消息数量
     *
     * @return
     */
    public int getLostMsgAccount() {
        List<LostMessage> lostMessageList = MainApp.getInstance().getDb().findAllByWhere(LostMessage.class, " ownerPhone ='" + MainApp.getInstance().getUserPhone() + "'");
        // Counts by loading every matching row and taking the list size.
        return lostMessageList.size();
    }

    /**
     * 取得当前账号指定id的丢失消息
     *
     * @param msgId
     * @return
     */
    public LostMessage getLostMsgByMsgid(int msgId) {
        // msgId is an int, so it is inserted without escaping and compared as a quoted literal.
        List<LostMessage> lostMessageList = MainApp.getInstance().getDb().findAllByWhere(LostMessage.class, " ownerPhone ='" + MainApp.getInstance().getUserPhone() + "'and lostMsgId='" + msgId + "'");
        if (lostMessageList == null || lostMessageList.size() == 0)
            return null;
        return lostMessageList.get(0);
    }

    /**
     * 获取最多十条丢信息
     *
     * @param ownerPhone 本人的phone
     * @return
     */
    public List<LostMessage> getLostMsgsVIP(String ownerPhone) {
        List<LostMessage> lostMessageList =
                MainApp.getInstance().getDb().findAllByWhere(LostMessage.class, " ownerPhone='" + escapeSqlValue(ownerPhone) + "'");

        // subList gives a view of the loaded list. For example, 15 rows give indices 0 to 9, while
        // 10 or fewer rows come back whole.
        if (lostMessageList.size() > 10)
            return lostMessageList.subList(0, 10);
        else
            return lostMessageList;
    }

    /**
     * 获取所有丢信息
     *
     * @param ownerPhone 本人的phone
     * @return
     */
    public List<LostMessage> getAllLostMsgs(String ownerPhone) {
        return MainApp.getInstance().getDb().findAllByWhere(LostMessage.class, " ownerPhone='" + escapeSqlValue(ownerPhone) + "'");
    }

    /**
     * 获取一条丢信息
     *
     * @param ownerPhone 本人的phone
     * @return
     */
    public List<LostMessage> getLostMsgsNormal(String ownerPhone) {
        List<LostMessage> lostMessageList =
                MainApp.getInstance().getDb().findAllByWhere(LostMessage.class, " ownerPhone='" + escapeSqlValue(ownerPhone) + "'");
        // Any non-empty result is cut to a one-element view holding the first row. An empty list
        // is returned as it is.
        if (lostMessageList.size() > 0)
            return lostMessageList.subList(0, 1);
        else
            return lostMessageList;
    }

    /**
     * 获取最多99条丢信息
     *
     * @param ownerPhone 本人的phone
     * @return
     */
    public List<LostMessage> getLostMsgsForNet(String ownerPhone) {
        List<LostMessage> lostMessageList =
                MainApp.getInstance().getDb().findAllByWhere(LostMessage.class, " ownerPhone='" + escapeSqlValue(ownerPhone) + "'");
        // Same trimming with a limit of 99, so 120 rows give indices 0 to 98.
        if (lostMessageList.size() > 99)
            return lostMessageList.subList(0, 99);
        else
            return lostMessageList;
    }

    /**
     * 删除所有消息
     *
     * @param ownerPhone
     */
    public void deleteAllMessage(String ownerPhone) {
        // Removes every lost-message row for that owner.
        MainApp.getInstance().getDb().deleteByWhere(LostMessage.class, "ownerPhone='" + escapeSqlValue(ownerPhone) + "'");
    }

    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
