// Stand-in for the afinal ORM's DbModel (net.tsz.afinal); no registry serves afinal.
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;
import java.util.Map;

/**
 * findDbModelBySQL 查询结果的一行: 列名 -> 值 (Long, Double, String 或 null)。
 */
public class DbModel {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public void set(String column, Object value) {
        values.put(column, value);
    }

    public Object get(String column) {
        return values.get(column);
    }

    public int getInt(String column) {
        Object value = values.get(column);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(String.valueOf(value));
    }
}
