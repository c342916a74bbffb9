package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for LitePal (not served): a row of the table of its class. Conditions are a where
 * clause with ? marks followed by its values.
 */
public class DataSupport {
    private long baseObjId;

    /**
     * Inserts the row, or updates it once saved; true when it was stored.
     */
    public synchronized boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.columns(getClass())) {
                Object value = field.get(this);
                String column = field.getName().toLowerCase(Locale.US);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    // Any Number is stored through longValue, so a float or double loses its
                    // fraction here.
                    values.put(column, ((Number) value).longValue());
                } else {
                    // An object of any other type, a Date among them, is stored as its toString
                    // text, where LitePal stores a Date as its milliseconds.
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = LitePal.getDatabase();
        String table = LitePal.tableName(getClass());
        if (isSaved()) {
            return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(table, null, values);
        if (id > 0) {
            baseObjId = id;
        }
        return id > 0;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Deletes this row, found by its id; the number of rows deleted.
     */
    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = LitePal.getDatabase().delete(LitePal.tableName(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return LitePal.getDatabase().delete(LitePal.tableName(modelClass), where, args);
    }

    /**
     * A query in the given order, such as "tdate asc".
     */
    public static ClusterQuery order(String column) {
        return new ClusterQuery(column);
    }

    public static class ClusterQuery {
        private final String orderBy;

        ClusterQuery(String orderBy) {
            this.orderBy = orderBy;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return query(modelClass, orderBy);
        }
    }

    private static <T> List<T> query(Class<T> modelClass, String orderBy) {
        List<T> rows = new ArrayList<>();
        List<Field> fields = LitePal.columns(modelClass);
        try (Cursor cursor = LitePal.getDatabase().query(LitePal.tableName(modelClass), null, null, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T row = modelClass.newInstance();
                ((DataSupport) row).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                for (Field field : fields) {
                    int index = cursor.getColumnIndexOrThrow(field.getName().toLowerCase(Locale.US));
                    if (cursor.isNull(index)) {
                        continue;
                    }
                    // Only String, int, long and boolean fields, boxed or not, are read back here;
                    // a field of any other type keeps the value the no-argument constructor gives,
                    // where LitePal also fills float, double and Date fields.
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(row, cursor.getString(index));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(row, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(row, cursor.getLong(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(row, cursor.getInt(index) != 0);
                    }
                }
                rows.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
