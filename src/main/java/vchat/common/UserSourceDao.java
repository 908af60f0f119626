/*
 * Keeps one source int per user in USER_SOURCE, keyed by the caller-supplied userId, through
 * greenDAO's AbstractDao callbacks. Properties, createTable, bindValues and readEntity all use the
 * same order, userId then source. Bind index 1 and cursor offset + 0 therefore both mean userId.
 * Because userId is the INTEGER PRIMARY KEY, a second plain insert for the same user fails with a
 * constraint error, whereas insertOrReplace overwrites the existing row.
 */
package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.user.UserSource;

/**
 * DAO for table "USER_SOURCE".
 */
public class UserSourceDao extends AbstractDao<UserSource, Long> {

    public static final String TABLENAME = "USER_SOURCE";

    /**
     * Properties of entity UserSource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a primitive long, so every entity has one and there is no unsaved-key state.
         */
        public final static Property UserId = new Property(0, long.class, "userId", true, "userId");
        public final static Property Source = new Property(1, int.class, "source", false, "source");
    }


    public UserSourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns are NOT NULL, matching the primitive fields, so readEntity needs no isNull
        // checks.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_SOURCE\" (" +
                "\"userId\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"source\" INTEGER NOT NULL );"); // 1: source
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_SOURCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserSource entity) {
        // Both values are primitives and are always bound. Clearing still resets the reused
        // statement first.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
        stmt.bindLong(2, entity.getSource());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserSource entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
        stmt.bindLong(2, entity.getSource());
    }

    @Override
    public boolean hasKey(UserSource entity) {
        // A primitive key is never null, so whether one is set cannot be asked, and the call
        // throws instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    

    @Override
    public UserSource readEntity(Cursor cursor, int offset) {
        UserSource entity = new UserSource(
            cursor.getLong(offset + 0), // userId
            cursor.getInt(offset + 1) // source
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserSource entity, int offset) {
        entity.setUserId(cursor.getLong(offset + 0));
        entity.setSource(cursor.getInt(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserSource entity, long rowId) {
        // Under an INTEGER PRIMARY KEY the row id equals the bound userId, so this write-back
        // leaves the value unchanged.
        entity.setUserId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }
    
    @Override
    public Long getKey(UserSource entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    
}
