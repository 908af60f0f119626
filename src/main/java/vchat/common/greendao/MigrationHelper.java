package vchat.common.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds tables whose columns changed between schema versions and keeps their rows: each table is
 * copied aside, created again by its DAO, and filled back from the copy. A column the old table
 * lacks gets 0 when it is NOT NULL, NULL otherwise.
 */
public final class MigrationHelper {

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            List<String> oldColumns = columnsOf(db, table);
            if (oldColumns.isEmpty()) {
                createTable(db, daoClass);
                continue;
            }
            String temp = table + "_TEMP";
            // Drops any copy with this name so the CREATE below does not meet an existing table.
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            // A TEMPORARY table lasts only as long as the connection, and CREATE AS SELECT copies
            // rows but not keys or constraints.
            db.execSQL("CREATE TEMPORARY TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
            db.execSQL("DROP TABLE \"" + table + "\"");
            createTable(db, daoClass);

            StringBuilder columns = new StringBuilder();
            StringBuilder values = new StringBuilder();
            // Walks the new schema only, so an old column with no matching property is not copied
            // back.
            for (Property property : config.properties) {
                if (columns.length() > 0) {
                    columns.append(',');
                    values.append(',');
                }
                columns.append('"').append(property.columnName).append('"');
                if (oldColumns.contains(property.columnName)) {
                    values.append('"').append(property.columnName).append('"');
                } else {
                    // For example, a new int column gets 0 and a new String column gets NULL,
                    // because isPrimitive is true only for primitive types.
                    values.append(property.type.isPrimitive() ? "0" : "NULL");
                }
            }
            // For example, with columns A, B and C where only C is new and an int, this runs
            // INSERT INTO T (A,B,C) SELECT A,B,0 FROM T_TEMP.
            db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + values + " FROM \"" + temp + "\"");
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static List<String> columnsOf(Database db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static void createTable(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        try {
            // The method is static, so the receiver is null; false asks for a plain CREATE TABLE.
            daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Rethrows what createTable itself threw, and wraps only checked exceptions.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
