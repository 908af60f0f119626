/*
 * Stores UserSayHi records in USER_SAY_HI through greenDAO's AbstractDao callbacks, each record
 * pairing a userId with a hiUserId under a database-assigned id. The key is a nullable Long. An
 * entity with a null id is inserted without one, and SQLite assigns the next AUTOINCREMENT value.
 * updateKeyAfterInsert then copies that value back, after which hasKey reports true. Column order
 * id, userId, hiUserId is shared by createTable, bindValues and readEntity.
 */
package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.user.UserSayHi;

/**
 * DAO for table "USER_SAY_HI".
 */
public class UserSayHiDao extends AbstractDao<UserSayHi, Long> {

    public static final String TABLENAME = "USER_SAY_HI";

    /**
     * Properties of entity UserSayHi.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a boxed Long so that null can mean "not yet inserted".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "userId");
        public final static Property HiUserId = new Property(2, long.class, "hiUserId", false, "hiUserId");
    }


    public UserSayHiDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Nothing constrains the userId and hiUserId pair, so the same pair can appear in several
        // rows.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_SAY_HI\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"userId\" INTEGER NOT NULL ," + // 1: userId
                "\"hiUserId\" INTEGER NOT NULL );"); // 2: hiUserId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_SAY_HI\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserSayHi entity) {
        // Clearing first makes an unset id bind as NULL, which is what lets SQLite assign the key
        // on insert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getHiUserId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserSayHi entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getHiUserId());
    }

    @Override
    public boolean hasKey(UserSayHi entity) {
        // An entity counts as having a key only once its id is set. A freshly built entity reports
        // false until its insert returns.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public UserSayHi readEntity(Cursor cursor, int offset) {
        // The id column is checked for NULL before reading, which keeps the boxed key null rather
        // than 0.
        UserSayHi entity = new UserSayHi(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // userId
            cursor.getLong(offset + 2) // hiUserId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserSayHi entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setHiUserId(cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserSayHi entity, long rowId) {
        // Example: inserting with a null id when 6 is the largest id ever used yields rowId 7.
        // That value is set on the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Uses the same isNull check as readEntity, so a NULL key column reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    @Override
    public Long getKey(UserSayHi entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    
}
