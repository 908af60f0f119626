package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.user.ContactCache;

/**
 * DAO for table "CONTACT_CACHE".
 */
public class ContactCacheDao extends AbstractDao<ContactCache, String> {

    public static final String TABLENAME = "CONTACT_CACHE";

    /**
     * Properties of entity ContactCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag true, so the phone number string is the row
         * identity.
         */
        public final static Property Telephone = new Property(0, String.class, "telephone", true, "telephone");
        /**
         * A primitive boolean, kept in an INTEGER NOT NULL column and converted in bindValues and
         * readEntity.
         */
        public final static Property SyncFromServer = new Property(1, boolean.class, "syncFromServer", false, "syncFromServer");
        public final static Property ContactNickname = new Property(2, String.class, "contactNickname", false, "contactNickname");
    }


    public ContactCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // telephone is the TEXT primary key. syncFromServer is INTEGER NOT NULL. contactNickname
        // is nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT_CACHE\" (" +
                "\"telephone\" TEXT PRIMARY KEY NOT NULL ," + // 0: telephone
                "\"syncFromServer\" INTEGER NOT NULL ," + // 1: syncFromServer
                "\"contactNickname\" TEXT);"); // 2: contactNickname
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACT_CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactCache entity) {
        // Clearing first makes a null telephone or nickname bind as NULL instead of reusing an
        // earlier entity's value.
        stmt.clearBindings();

        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(1, telephone);
        }
        // true is written as 1 and false as 0. The value is always bound because the field is
        // primitive.
        stmt.bindLong(2, entity.getSyncFromServer() ? 1L : 0L);

        String contactNickname = entity.getContactNickname();
        if (contactNickname != null) {
            stmt.bindString(3, contactNickname);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactCache entity) {
        // The platform SQLiteStatement variant. It must stay in step with the overload above.
        stmt.clearBindings();

        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(1, telephone);
        }
        stmt.bindLong(2, entity.getSyncFromServer() ? 1L : 0L);

        String contactNickname = entity.getContactNickname();
        if (contactNickname != null) {
            stmt.bindString(3, contactNickname);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ContactCache readEntity(Cursor cursor, int offset) {
        ContactCache entity = new ContactCache(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // telephone
                cursor.getShort(offset + 1) != 0, // syncFromServer
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // contactNickname
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactCache entity, int offset) {
        // Refills an existing entity in place, using the same offsets and conversions as the
        // constructor path.
        entity.setTelephone(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSyncFromServer(cursor.getShort(offset + 1) != 0);
        entity.setContactNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(ContactCache entity, long rowId) {
        // The key is the telephone string, so the rowId from the insert is not used.
        return entity.getTelephone();
    }

    @Override
    public String getKey(ContactCache entity) {
        if (entity != null) {
            return entity.getTelephone();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactCache entity) {
        // An entity with a null telephone counts as keyless. The entity must not be null here.
        return entity.getTelephone() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
