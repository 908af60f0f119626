/*
 * Maps DayCount entities to the DAY_COUNT table, which holds a count per day and model and has no
 * primary key. Writes bind the three fields in column order, and reads rebuild an entity from
 * three cursor columns starting at an offset. All key methods report no key, so rows are found by
 * querying the properties rather than by key.
 */
package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.count.DayCount;

public class DayCountDao extends AbstractDao<DayCount, Void> {

    public static final String TABLENAME = "DAY_COUNT";

    /**
     * Properties of entity DayCount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is the column position, used as the cursor offset and, plus one,
         * as the bind index: day is bound at 1 and read at offset + 0.
         */
        public static final Property Day = new Property(0, long.class, "day", false, "day");
        public static final Property Model = new Property(1, String.class, "model", false, "model");
        public static final Property Count = new Property(2, int.class, "count", false, "count");
    }


    public DayCountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DAY_COUNT\" (" + //
                "\"day\" INTEGER NOT NULL ," + // 0: day
                "\"model\" TEXT," + // 1: model
                "\"count\" INTEGER NOT NULL );"); // 2: count
        // The unique index allows only one row per (day, model) pair, so a second insert of the
        // same pair fails; SQLite treats NULLs as distinct in a unique index, so rows with a null
        // model are not held to this.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DAY_COUNT_day_model " +
                "ON \"DAY_COUNT\"" +
                " (\"day\" ASC," +
                "\"model\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAY_COUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DayCount entity) {
        // Clearing first matters because the statement is reused: a null model skips bindString
        // and must leave parameter 2 NULL rather than the previous entity's model.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getDay());
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(2, model);
        }
        stmt.bindLong(3, entity.getCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DayCount entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDay());
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(2, model);
        }
        stmt.bindLong(3, entity.getCount());
    }

    @Override
    public Void getKey(DayCount entity) {
        // Void key: getKey, readKey and updateKeyAfterInsert all return null and hasKey is false,
        // so the insert's row id is dropped and there is no key to cache a DayCount under.
        return null;
    }    

    @Override
    public DayCount readEntity(Cursor cursor, int offset) {
        DayCount entity = new DayCount( //
            cursor.getLong(offset + 0), // day
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // model
            cursor.getInt(offset + 2) // count
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DayCount entity, int offset) {
        entity.setDay(cursor.getLong(offset + 0));
        entity.setModel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCount(cursor.getInt(offset + 2));
     }

    @Override
    protected final Void updateKeyAfterInsert(DayCount entity, long rowId) {
        return null;
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public boolean hasKey(DayCount entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
