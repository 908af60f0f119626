/*
 * Keeps one row per userId in VISITOR, holding an accessTime and an isRead int, through greenDAO's
 * AbstractDao callbacks. Besides the row mapping, the class keeps the DaoSession it was built with
 * and hands it to every entity the library attaches. Any Visitor that passes through this class as
 * an attached entity therefore carries the session. Column order userId, accessTime, isRead is
 * shared by Properties, createTable, bindValues and readEntity.
 */
package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.user.Visitor;

/**
 * DAO for table "VISITOR".
 */
public class VisitorDao extends AbstractDao<Visitor, Long> {

    public static final String TABLENAME = "VISITOR";

    /**
     * Properties of entity Visitor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property UserId = new Property(0, long.class, "userId", true, "userId");
        public final static Property AccessTime = new Property(1, long.class, "accessTime", false, "accessTime");
        /**
         * isRead is stored as an INTEGER, not a boolean, so queries must compare it as a number.
         */
        public final static Property IsRead = new Property(2, int.class, "isRead", false, "isRead");
    }

    /**
     * Kept so that attachEntity can pass it on; the superclass receives the same session in the
     * constructor.
     */
    private DaoSession daoSession;


    public VisitorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only userId is a key, so a second insert for the same userId fails on the primary key. A
        // later visit from that user has to update or replace the existing row.
        db.execSQL("CREATE TABLE " + constraint + "\"VISITOR\" (" +
                "\"userId\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"accessTime\" INTEGER NOT NULL ," + // 1: accessTime
                "\"isRead\" INTEGER NOT NULL );"); // 2: isRead
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VISITOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Visitor entity) {
        // All three fields are primitives and are always bound, in column order.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
        stmt.bindLong(2, entity.getAccessTime());
        stmt.bindLong(3, entity.getIsRead());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Visitor entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
        stmt.bindLong(2, entity.getAccessTime());
        stmt.bindLong(3, entity.getIsRead());
    }

    /**
     * Hands the session to each attached entity.
     */
    @Override
    protected final void attachEntity(Visitor entity) {
        // The superclass attach runs first and the session is set afterwards. Entities that never
        // go through this method do not receive the session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public boolean hasKey(Visitor entity) {
        // The key is a primitive long that is never null, so this check is rejected.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    

    @Override
    public Visitor readEntity(Cursor cursor, int offset) {
        Visitor entity = new Visitor(
            cursor.getLong(offset + 0), // userId
            cursor.getLong(offset + 1), // accessTime
            cursor.getInt(offset + 2) // isRead
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Visitor entity, int offset) {
        entity.setUserId(cursor.getLong(offset + 0));
        entity.setAccessTime(cursor.getLong(offset + 1));
        entity.setIsRead(cursor.getInt(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Visitor entity, long rowId) {
        // The row id equals userId for an INTEGER PRIMARY KEY, so the entity keeps the key it was
        // inserted with.
        entity.setUserId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }
    
    @Override
    public Long getKey(Visitor entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

}
