// Stand-in for the afinal ORM's FinalDb (net.tsz.afinal): a small replacement over
// android.database.sqlite with only the members this project calls; no registry serves afinal.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.db.table.TableInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 实体 = 一张表 (表名见 TableInfo)。列 = 实体的字段 (非 static/transient, 类型见 sqlType);
 * 有 getter/setter 时经由它们读写, 否则直接读写字段。主键 = @Id 字段 (没有时用名为 id 的字段)。
 * 枚举存 name(), 读回用 Enum.valueOf; boolean 存 0/1。
 * where 参数是 SQL 片段, 原样拼在 WHERE 后 (可带 order by)。
 */
public class FinalDb {
    private final SQLiteDatabase db;
    private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static FinalDb create(Context context, String dbName) {
        return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /**
     * 表不存在时建表。
     */
    public void checkTableExist(Class<?> clazz) {
        synchronized (checkedTables) {
            if (checkedTables.contains(clazz)) {
                return;
            }
            Field idField = idField(clazz);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(TableInfo.get(clazz).getTableName())
                    .append(" (").append(idField.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(clazz)) {
                if (!field.equals(idField)) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
            }
            db.execSQL(sql.append(')').toString());
            checkedTables.add(clazz);
        }
    }

    /**
     * 插入一行, 把新行的 id 写回实体, 返回该实体。
     */
    public <T> T saveBindId(T entity) {
        // Returns the entity with the new id set on it. afinal's own saveBindId returns a boolean
        // that tells whether the insert succeeded. When the insert fails (id -1), this version
        // leaves the id unchanged and still returns the entity.
        Class<?> clazz = entity.getClass();
        checkTableExist(clazz);
        Field idField = idField(clazz);
        long id = db.insert(TableInfo.get(clazz).getTableName(), null, values(entity, idField));
        if (id != -1) {
            Class<?> type = idField.getType();
            Object value = (type == int.class || type == Integer.class) ? Integer.valueOf((int) id) : Long.valueOf(id);
            setValue(entity, idField, value);
        }
        return entity;
    }

    public void delete(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTableExist(clazz);
        Field idField = idField(clazz);
        db.delete(TableInfo.get(clazz).getTableName(), idField.getName() + "=?",
                new String[]{String.valueOf(getValue(entity, idField))});
    }

    /**
     * 按 id 更新其余所有列。
     */
    public void update(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTableExist(clazz);
        Field idField = idField(clazz);
        db.update(TableInfo.get(clazz).getTableName(), values(entity, idField), idField.getName() + "=?",
                new String[]{String.valueOf(getValue(entity, idField))});
    }

    public <T> T findById(Object id, Class<T> clazz) {
        checkTableExist(clazz);
        List<T> list = query(clazz, "SELECT * FROM " + TableInfo.get(clazz).getTableName()
                + " WHERE " + idField(clazz).getName() + "=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        checkTableExist(clazz);
        return query(clazz, "SELECT * FROM " + TableInfo.get(clazz).getTableName() + " ORDER BY " + orderBy, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        checkTableExist(clazz);
        return query(clazz, "SELECT * FROM " + TableInfo.get(clazz).getTableName() + " WHERE " + where, null);
    }

    /**
     * 最新的 limit 行 (按 id), 按 id 升序返回 (旧的在前)。
     */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where, int limit) {
        checkTableExist(clazz);
        String id = idField(clazz).getName();
        return query(clazz, "SELECT * FROM (SELECT * FROM " + TableInfo.get(clazz).getTableName()
                + " WHERE " + where + " ORDER BY " + id + " DESC LIMIT ?) ORDER BY " + id + " ASC",
                new String[]{String.valueOf(limit)});
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        checkTableExist(clazz);
        db.execSQL("DELETE FROM " + TableInfo.get(clazz).getTableName() + " WHERE " + where);
    }

    /**
     * 第一行结果, 没有结果时返回 null。
     */
    public DbModel findDbModelBySQL(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DbModel model = new DbModel();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Object value;
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        value = cursor.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        value = cursor.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        value = null;
                        break;
                    default:
                        value = cursor.getString(i);
                }
                model.set(cursor.getColumnName(i), value);
            }
            return model;
        } finally {
            cursor.close();
        }
    }

    private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
        List<T> list = new ArrayList<T>();
        List<Field> columns = columns(clazz);
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                T entity;
                try {
                    java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    entity = constructor.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        setValue(entity, field, read(cursor, index, field.getType()));
                    }
                }
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        return Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index));
    }

    private static ContentValues values(Object entity, Field idField) {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            if (field.equals(idField)) {
                continue;
            }
            String name = field.getName();
            Object value = getValue(entity, field);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Enum) {
                values.put(name, ((Enum<?>) value).name());
            } else if (value instanceof Boolean) {
                values.put(name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum()) return "TEXT";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        return "INTEGER";
    }

    private static boolean isColumnType(Class<?> type) {
        return type.isPrimitive() && type != char.class && type != byte.class && type != void.class
                || type == String.class || type == Integer.class || type == Long.class || type == Short.class
                || type == Float.class || type == Double.class || type == Boolean.class || type.isEnum();
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> columns = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                        && isColumnType(field.getType())) {
                    columns.add(field);
                }
            }
        }
        return columns;
    }

    private static Field idField(Class<?> clazz) {
        Field named = null;
        for (Field field : columns(clazz)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
            if (field.getName().equals("id")) {
                named = field;
            }
        }
        if (named == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @Id or id field");
        }
        return named;
    }

    private static String capitalize(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static Object getValue(Object entity, Field field) {
        try {
            Class<?> c = entity.getClass();
            String name = capitalize(field.getName());
            Method getter = method(c, "get" + name);
            if (getter == null && (field.getType() == boolean.class || field.getType() == Boolean.class)) {
                getter = method(c, "is" + name);
            }
            if (getter != null) {
                return getter.invoke(entity);
            }
            field.setAccessible(true);
            return field.get(entity);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void setValue(Object entity, Field field, Object value) {
        try {
            Method setter = method(entity.getClass(), "set" + capitalize(field.getName()), field.getType());
            if (setter != null) {
                setter.invoke(entity, value);
            } else {
                field.setAccessible(true);
                field.set(entity, value);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Method method(Class<?> c, String name, Class<?>... types) {
        try {
            return c.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
