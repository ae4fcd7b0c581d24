/*
 * Lazily created singleton that reads and writes cached recent message ids for the signed-in
 * account through the MainApp database. Rows are scoped by an admin column matched against the
 * current user's phone, and reads return them newest first. Strings passed in by callers are
 * quote-escaped before being spliced into the where clauses.
 */
package com.dradebex.hailiaosdk.dao;

import com.dradebex.hailiaosdk.MainApp;
import com.dradebex.hailiaosdk.entity.CacheRecentMsgId;

import java.util.List;

public class CacheRecentMsgIdDao {
    private static CacheRecentMsgIdDao cacheRecentMsgIdDao = null;

    public static CacheRecentMsgIdDao getInstance() {
        // The instance and the table check are both created only on the first call. Later calls
        // return the stored instance.
        if (cacheRecentMsgIdDao == null) {
            cacheRecentMsgIdDao = new CacheRecentMsgIdDao();
            MainApp.getInstance().getDb().checkTableExist(CacheRecentMsgId.class);
        }

        return cacheRecentMsgIdDao;
    }

    /**
     * 返回缓存的最近报文id列表
     *
     * @return List<CacheRecentMsgId></>
     */
    public List<CacheRecentMsgId> getCacheRecentMsgIds() {
        return MainApp.getInstance().getDb().findAllByWhere(CacheRecentMsgId.class, " admin='" + MainApp.getInstance().getUserphone() + "' order by sendTimeHex desc ");
    }

    /**
     * Same account filter, narrowed to one chatTo and sorted by msgIdHex instead of sendTimeHex.
     */
    public List<CacheRecentMsgId> getCacheRecentMsgIds(String chatTo) {
        return MainApp.getInstance().getDb().findAllByWhere(CacheRecentMsgId.class, " admin='" + MainApp.getInstance().getUserPhone() + "'and chatTo='" + escapeSqlValue(chatTo) + "' order by msgIdHex desc ");
    }

    /**
     * 保存单条缓存的报文id
     *
     * @param cacheRecentMsgId
     * @return CacheRecentMsgId
     */
    public CacheRecentMsgId saveCacheRecentMsgId(CacheRecentMsgId cacheRecentMsgId) {
        // The same object passed in is returned, so the caller keeps its own reference to the
        // saved row.
        MainApp.getInstance().getDb().saveBindId(cacheRecentMsgId);
        return cacheRecentMsgId;
    }


    /**
     * 删除单条缓存的报文id
     *
     * @param cacheRecentMsgId
     */
    public void deleteCacheRecentMsgId(CacheRecentMsgId cacheRecentMsgId) {
        MainApp.getInstance().getDb().delete(cacheRecentMsgId);
    }

    /**
     * 删除指定账号的所有缓存报文id
     *
     * @param ownerPhone
     */
    public void deleteAllCacheRecentMsgId(String ownerPhone) {
        MainApp.getInstance().getDb().deleteByWhere(CacheRecentMsgId.class, "admin='" + escapeSqlValue(ownerPhone) + "'");
    }

    /**
     * 获取最近一条报文
     *
     * @return
     */
    public CacheRecentMsgId getLastCacheRecentMsgId() {
        List<CacheRecentMsgId> cacheRecentMsgIdList = MainApp.getInstance().getDb().findAllByWhere(CacheRecentMsgId.class, " admin='" + MainApp.getInstance().getUserPhone() + "' order by msgIdHex desc ");
        // A null or empty result gives null. Otherwise the first row is returned, which is the
        // account's highest msgIdHex because the query sorts descending.
        if (cacheRecentMsgIdList == null || cacheRecentMsgIdList.size() == 0)
            return null;
        return cacheRecentMsgIdList.get(0);
    }

    private static String escapeSqlValue(String value) {
        // Doubles each single quote, the SQL string-literal escape, so ab'c becomes ab''c. A null
        // value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

}
