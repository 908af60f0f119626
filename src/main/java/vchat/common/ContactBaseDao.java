/*
 * A greenDAO data access object mapping ContactBase entities to the CONTACT_BASE table, keyed by
 * the string globalId. The column order is globalId, telephone, contactNickname, userId. The
 * Properties ordinals 0–3, the CREATE statement, both bindValues overloads (bind indexes 1–4) and
 * both readEntity methods (cursor offset + 0..3) must agree on it. Loaded entities receive this
 * DAO's session through attachEntity.
 */
package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.user.ContactBase;

/**
 * 客户端本地使用的最简通讯录
 * 只存在globalId，联系人姓名，联系人号码，玩家id
 */
public class ContactBaseDao extends AbstractDao<ContactBase, String> {

    public static final String TABLENAME = "CONTACT_BASE";
    /**
     * Kept only so attachEntity can hand it to each entity.
     */
    private DaoSession daoSession;


    /**
     * Properties of entity ContactBase.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag true makes globalId the identity used by getKey and
         * readKey.
         */
        public final static Property GlobalId = new Property(0, String.class, "globalId", true, "globalId");
        public final static Property Telephone = new Property(1, String.class, "telephone", false, "telephone");
        public final static Property ContactNickname = new Property(2, String.class, "contactNickname", false, "contactNickname");
        /**
         * A primitive long, matching the INTEGER NOT NULL column, so it is read with getLong and
         * never as null.
         */
        public final static Property UserId = new Property(3, long.class, "userId", false, "userId");
    }


    public ContactBaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, "IF NOT EXISTS " is inserted, and creating an already existing
        // table becomes a no-op instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_BASE\" (" +
                "\"globalId\" TEXT PRIMARY KEY NOT NULL ," + // 0: globalId
                "\"telephone\" TEXT," + // 1: telephone
                "\"contactNickname\" TEXT," + // 2: contactNickname
                "\"userId\" INTEGER NOT NULL );"); // 3: userId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_BASE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactBase entity) {
        // Clearing first leaves a null field's parameter unbound, and so NULL, rather than holding
        // a value from the previous entity bound to this reused statement.
        stmt.clearBindings();

        String globalId = entity.getGlobalId();
        if (globalId != null) {
            // Bind indexes are 1-based, so column 0 (globalId) binds at 1 and userId binds at 4.
            stmt.bindString(1, globalId);
        }

        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(2, telephone);
        }

        String contactNickname = entity.getContactNickname();
        if (contactNickname != null) {
            stmt.bindString(3, contactNickname);
        }
        // userId is bound unconditionally because it is a primitive and its column is NOT NULL.
        stmt.bindLong(4, entity.getUserId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactBase entity) {
        stmt.clearBindings();

        String globalId = entity.getGlobalId();
        if (globalId != null) {
            stmt.bindString(1, globalId);
        }

        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(2, telephone);
        }

        String contactNickname = entity.getContactNickname();
        if (contactNickname != null) {
            stmt.bindString(3, contactNickname);
        }
        stmt.bindLong(4, entity.getUserId());
    }

    @Override
    protected final void attachEntity(ContactBase entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row. With offset 4,
        // globalId is read from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ContactBase readEntity(Cursor cursor, int offset) {
        // Nullable text columns are checked with isNull first. userId is not, because its column
        // cannot hold NULL.
        ContactBase entity = new ContactBase(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // globalId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // telephone
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contactNickname
                cursor.getLong(offset + 3) // userId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactBase entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column offsets as
        // the constructor path above.
        entity.setGlobalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTelephone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContactNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.getLong(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(ContactBase entity, long rowId) {
        // The key is the string globalId, so the SQLite rowId from the insert is not used.
        return entity.getGlobalId();
    }

    @Override
    public String getKey(ContactBase entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getGlobalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactBase entity) {
        // An entity whose globalId is null counts as having no key. The entity itself must not be
        // null here.
        return entity.getGlobalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
