// Stand-in for the afinal ORM's TableInfo (net.tsz.afinal); no registry serves afinal.
package net.tsz.afinal.db.table;

/**
 * 实体类对应的表: 表名 = 类的全名, '.' 换成 '_'。
 */
public class TableInfo {
    private final String tableName;

    private TableInfo(String tableName) {
        this.tableName = tableName;
    }

    public static TableInfo get(Class<?> clazz) {
        // Ignores any @Table name, unlike afinal's TableInfo.
        return new TableInfo(clazz.getName().replace('.', '_'));
    }

    public String getTableName() {
        return tableName;
    }
}
