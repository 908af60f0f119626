/*
 * Maps UserBase objects to and from rows of the USER_BASE table through the callbacks greenDAO's
 * AbstractDao uses for insert, update, load and query. Properties fixes each field's ordinal and
 * column name, and createTable lays the columns out in that same order. The bindValues pair writes
 * an entity into a statement at index ordinal + 1, and the readEntity pair reads a cursor row back
 * at offset + ordinal. The key is the caller-supplied userId, stored as SQLite's INTEGER PRIMARY
 * KEY, so an insert never waits for the database to choose it. createTable must have run on a
 * database before any other call touches this table.
 */
package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.user.UserBase;

/**
 * DAO for table "USER_BASE".
 */
public class UserBaseDao extends AbstractDao<UserBase, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "USER_BASE";

    /**
     * Properties of entity UserBase.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes userId the entity key. Every ordinal must
         * follow the column order in createTable, because bindValues and readEntity address
         * columns by the same positions.
         */
        public final static Property UserId = new Property(0, long.class, "userId", true, "userId");
        public final static Property GlobalId = new Property(1, String.class, "globalId", false, "globalId");
        public final static Property RyId = new Property(2, String.class, "ryId", false, "ryId");
        public final static Property Relation = new Property(3, int.class, "relation", false, "relation");
        public final static Property Nickname = new Property(4, String.class, "nickname", false, "nickname");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "avatar");
        public final static Property Sex = new Property(6, int.class, "sex", false, "sex");
        public final static Property Remark = new Property(7, String.class, "remark", false, "remark");
        public final static Property Remarked = new Property(8, String.class, "remarked", false, "remarked");
        /**
         * The Java property is vip but the column is is_vip, so query code should use
         * Vip.columnName rather than the property name.
         */
        public final static Property Vip = new Property(9, int.class, "vip", false, "is_vip");
        public final static Property UpdateTime = new Property(10, long.class, "updateTime", false, "updateTime");
    }


    public UserBaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS. Running it again
        // on an existing database then does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // globalId and ryId are UNIQUE yet nullable. SQLite treats NULLs as distinct, so many rows
        // may lack these values, but a second row with the same non-null value fails the insert.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_BASE\" (" +
                "\"userId\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"globalId\" TEXT UNIQUE ," + // 1: globalId
                "\"ryId\" TEXT UNIQUE ," + // 2: ryId
                "\"relation\" INTEGER NOT NULL ," + // 3: relation
                "\"nickname\" TEXT," + // 4: nickname
                "\"avatar\" TEXT," + // 5: avatar
                "\"sex\" INTEGER NOT NULL ," + // 6: sex
                "\"remark\" TEXT," + // 7: remark
                "\"remarked\" TEXT," + // 8: remarked
                "\"is_vip\" INTEGER NOT NULL ," + // 9: vip
                "\"updateTime\" INTEGER NOT NULL );"); // 10: updateTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists avoids an error when the table is already gone. Dropping the table deletes
        // every stored row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_BASE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserBase entity) {
        // Clearing first matters because statements are reused. A null string is skipped below,
        // and clearing makes it land as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // userId is a primitive and is always bound. A zero userId is therefore stored as key 0
        // rather than letting SQLite choose one.
        stmt.bindLong(1, entity.getUserId());
 
        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(2, globalId);
        }
 
        String ryId = entity.getRyId();
        if (ryId != null) {
            stmt.bindString(3, ryId);
        }
        stmt.bindLong(4, entity.getRelation());
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
        stmt.bindLong(7, entity.getSex());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
 
        String remarked = entity.getRemarked();
        if (remarked != null) {
            stmt.bindString(9, remarked);
        }
        // Ordinals 9 and 10 map to bind indices 10 and 11, so index 10 here is the is_vip column.
        stmt.bindLong(10, entity.getVip());
        stmt.bindLong(11, entity.getUpdateTime());
    }

    /**
     * Makes the same bindings as the DatabaseStatement overload, for the raw Android statement
     * type. Both must change together or the two paths will write different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserBase entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
 
        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(2, globalId);
        }
 
        String ryId = entity.getRyId();
        if (ryId != null) {
            stmt.bindString(3, ryId);
        }
        stmt.bindLong(4, entity.getRelation());
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
        stmt.bindLong(7, entity.getSex());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
 
        String remarked = entity.getRemarked();
        if (remarked != null) {
            stmt.bindString(9, remarked);
        }
        stmt.bindLong(10, entity.getVip());
        stmt.bindLong(11, entity.getUpdateTime());
    }

    /**
     * The key is a primitive userId that can never be null, so there is no unset state to detect
     * and the question is rejected.
     */
    @Override
    public boolean hasKey(UserBase entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Returning true lets the library refill an existing UserBase in place through the
     * three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    

    @Override
    public UserBase readEntity(Cursor cursor, int offset) {
        // Nullable text columns are checked with isNull so that a missing value comes back as
        // null, while NOT NULL integer columns are read directly. For example, with offset 3
        // userId is read from cursor column 3 and is_vip from column 12.
        UserBase entity = new UserBase(
            cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // globalId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ryId
            cursor.getInt(offset + 3), // relation
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
            cursor.getInt(offset + 6), // sex
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remark
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // remarked
            cursor.getInt(offset + 9), // vip
            cursor.getLong(offset + 10) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserBase entity, int offset) {
        // Overwrites every field, including the key, so nothing from the entity's earlier state
        // survives.
        entity.setUserId(cursor.getLong(offset + 0));
        entity.setGlobalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRyId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRelation(cursor.getInt(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSex(cursor.getInt(offset + 6));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemarked(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVip(cursor.getInt(offset + 9));
        entity.setUpdateTime(cursor.getLong(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserBase entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id is the userId column itself. This write-back
        // therefore normally repeats the bound value: userId 42 gives rowId 42.
        entity.setUserId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key straight from the first column, which NOT NULL guarantees is present.
        return cursor.getLong(offset + 0);
    }
    
    @Override
    public Long getKey(UserBase entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    
}
