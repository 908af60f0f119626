/*
 * Maps EmojiDbHistory entities to the EMOJI_HISTORY table, keyed by the entity's string value with
 * a send time stored beside it. The value is both the primary key column and the identity the DAO
 * reports. Binding, reading and key lookups therefore all go through column 0.
 */
package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.emotion.EmojiDbHistory;

public class EmojiDbHistoryDao extends AbstractDao<EmojiDbHistory, String> {

    public static final String TABLENAME = "EMOJI_HISTORY";

    /**
     * Properties of entity EmojiDbHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true marks value as the primary key; it sits at cursor offset 0 and bind parameter 1.
         */
        public static final Property Value = new Property(0, String.class, "value",
                true, "value");
        public static final Property SendTime = new Property(1, long.class, "sendTime",
                false, "send_time");
    }

    public EmojiDbHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A TEXT primary key does not alias the SQLite rowid, and the column is NOT NULL, so
        // inserting an entity whose value is null fails on that constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"EMOJI_HISTORY\" (" + //
                "\"value\" TEXT PRIMARY KEY NOT NULL ," + // 0: value
                "\"send_time\" INTEGER NOT NULL );"); // 1: sendTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EMOJI_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EmojiDbHistory entity) {
        stmt.clearBindings();

        // After clearBindings, a null value leaves parameter 1 unbound, which reaches the table as
        // NULL.
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(1, value);
        }
        stmt.bindLong(2, entity.getSendTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EmojiDbHistory entity) {
        stmt.clearBindings();

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(1, value);
        }
        stmt.bindLong(2, entity.getSendTime());
    }

    @Override
    public String getKey(EmojiDbHistory entity) {
        if (entity != null) {
            return entity.getValue();
        } else {
            return null;
        }
    }

    @Override
    public EmojiDbHistory readEntity(Cursor cursor, int offset) {
        EmojiDbHistory entity = new EmojiDbHistory( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // value
                cursor.getLong(offset + 1) // sendTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EmojiDbHistory entity, int offset) {
        entity.setValue(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSendTime(cursor.getLong(offset + 1));
    }

    /**
     * The rowid from the insert is ignored; the key is the value already on the entity.
     */
    @Override
    protected final String updateKeyAfterInsert(EmojiDbHistory entity, long rowId) {
        return entity.getValue();
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * An entity with a null value counts as keyless, e.g. new EmojiDbHistory(null, 5) gives false.
     */
    @Override
    public boolean hasKey(EmojiDbHistory entity) {
        return entity.getValue() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
