/*
 * Maps FaceBean entities to the FACE_BEAN table of twenty-one columns: two nullable strings, three
 * ints and sixteen floats. Properties, the CREATE TABLE statement, both bindValues overloads and
 * both readEntity overloads list the fields in the same order. A field's ordinal is therefore its
 * cursor offset and its bind index minus one, so adding or moving a field means changing all five
 * together. The entity has no key; tag is kept unique by an index instead.
 */
package vchat.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import vchat.common.greendao.faceu.FaceBean;

/**
 * Void as the key type leaves greenDAO's key-based methods with no key to load, refresh or delete
 * a row by.
 */
public class FaceBeanDao extends AbstractDao<FaceBean, Void> {

    public static final String TABLENAME = "FACE_BEAN";

    /**
     * Properties of entity FaceBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Column names are upper case here, unlike the other DAOs in this package, and must match
         * the CREATE TABLE text exactly because queries built from these Properties use them as
         * written; false marks each field as not a primary key.
         */
        public static final Property Tag = new Property(0, String.class, "tag", false, "TAG");
        /**
         * Float fields are stored as REAL: a value goes in widened to double and comes back
         * narrowed by getFloat, e.g. 0.7f is stored as the double nearest 0.7f and reads back as
         * exactly 0.7f.
         */
        public static final Property MFilterLevel = new Property(1, float.class, "mFilterLevel", false, "M_FILTER_LEVEL");
        public static final Property FilterName = new Property(2, String.class, "filterName", false, "FILTER_NAME");
        /**
         * resId, description and filterType are ints kept in INTEGER columns, bound through
         * bindLong and read back with getInt.
         */
        public static final Property ResId = new Property(3, int.class, "resId", false, "RES_ID");
        public static final Property Description = new Property(4, int.class, "description", false, "DESCRIPTION");
        public static final Property FilterType = new Property(5, int.class, "filterType", false, "FILTER_TYPE");
        public static final Property MSkinDetect = new Property(6, float.class, "mSkinDetect", false, "M_SKIN_DETECT");
        public static final Property MHeavyBlur = new Property(7, float.class, "mHeavyBlur", false, "M_HEAVY_BLUR");
        public static final Property MBlurLevel = new Property(8, float.class, "mBlurLevel", false, "M_BLUR_LEVEL");
        public static final Property MColorLevel = new Property(9, float.class, "mColorLevel", false, "M_COLOR_LEVEL");
        public static final Property MRedLevel = new Property(10, float.class, "mRedLevel", false, "M_RED_LEVEL");
        public static final Property MEyeBright = new Property(11, float.class, "mEyeBright", false, "M_EYE_BRIGHT");
        public static final Property MToothWhiten = new Property(12, float.class, "mToothWhiten", false, "M_TOOTH_WHITEN");
        public static final Property MFaceShape = new Property(13, float.class, "mFaceShape", false, "M_FACE_SHAPE");
        public static final Property MFaceShapeLevel = new Property(14, float.class, "mFaceShapeLevel", false, "M_FACE_SHAPE_LEVEL");
        public static final Property MEyeEnlarging = new Property(15, float.class, "mEyeEnlarging", false, "M_EYE_ENLARGING");
        public static final Property MCheekThinning = new Property(16, float.class, "mCheekThinning", false, "M_CHEEK_THINNING");
        public static final Property MIntensityChin = new Property(17, float.class, "mIntensityChin", false, "M_INTENSITY_CHIN");
        public static final Property MIntensityForehead = new Property(18, float.class, "mIntensityForehead", false, "M_INTENSITY_FOREHEAD");
        public static final Property MIntensityNose = new Property(19, float.class, "mIntensityNose", false, "M_INTENSITY_NOSE");
        /**
         * Ordinal 20 is the last column; the statements below bind it at index 21.
         */
        public static final Property MIntensityMouth = new Property(20, float.class, "mIntensityMouth", false, "M_INTENSITY_MOUTH");
    }


    /**
     * The session passes in a config already scoped for it.
     */
    public FaceBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the same prefix guards both the table and the index, so calling this on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FACE_BEAN\" (" + //
                "\"TAG\" TEXT," + // 0: tag
                "\"M_FILTER_LEVEL\" REAL NOT NULL ," + // 1: mFilterLevel
                "\"FILTER_NAME\" TEXT," + // 2: filterName
                "\"RES_ID\" INTEGER NOT NULL ," + // 3: resId
                "\"DESCRIPTION\" INTEGER NOT NULL ," + // 4: description
                "\"FILTER_TYPE\" INTEGER NOT NULL ," + // 5: filterType
                "\"M_SKIN_DETECT\" REAL NOT NULL ," + // 6: mSkinDetect
                "\"M_HEAVY_BLUR\" REAL NOT NULL ," + // 7: mHeavyBlur
                "\"M_BLUR_LEVEL\" REAL NOT NULL ," + // 8: mBlurLevel
                "\"M_COLOR_LEVEL\" REAL NOT NULL ," + // 9: mColorLevel
                "\"M_RED_LEVEL\" REAL NOT NULL ," + // 10: mRedLevel
                "\"M_EYE_BRIGHT\" REAL NOT NULL ," + // 11: mEyeBright
                "\"M_TOOTH_WHITEN\" REAL NOT NULL ," + // 12: mToothWhiten
                "\"M_FACE_SHAPE\" REAL NOT NULL ," + // 13: mFaceShape
                "\"M_FACE_SHAPE_LEVEL\" REAL NOT NULL ," + // 14: mFaceShapeLevel
                "\"M_EYE_ENLARGING\" REAL NOT NULL ," + // 15: mEyeEnlarging
                "\"M_CHEEK_THINNING\" REAL NOT NULL ," + // 16: mCheekThinning
                "\"M_INTENSITY_CHIN\" REAL NOT NULL ," + // 17: mIntensityChin
                "\"M_INTENSITY_FOREHEAD\" REAL NOT NULL ," + // 18: mIntensityForehead
                "\"M_INTENSITY_NOSE\" REAL NOT NULL ," + // 19: mIntensityNose
                "\"M_INTENSITY_MOUTH\" REAL NOT NULL );"); // 20: mIntensityMouth
        // TAG carries the only constraint beyond NOT NULL: a second row with the same non-null tag
        // fails to insert, while any number of rows may have a null tag because SQLite treats
        // NULLs as distinct in a unique index.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FACE_BEAN_TAG " +
                "ON \"FACE_BEAN\"" +
                " (\"TAG\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also drops IDX_FACE_BEAN_TAG, since SQLite removes a table's indexes
        // with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FaceBean entity) {
        // Cleared first because the statement is reused across entities: a null tag or filterName
        // skips its bind, and only this clear makes that parameter NULL instead of the previous
        // entity's string.
        stmt.clearBindings();

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(1, tag);
        }
        // Bind indexes are one-based, so mFilterLevel at ordinal 1 goes to index 2.
        stmt.bindDouble(2, entity.getMFilterLevel());
 
        String filterName = entity.getFilterName();
        if (filterName != null) {
            stmt.bindString(3, filterName);
        }
        // The int getters widen to long for bindLong without loss.
        stmt.bindLong(4, entity.getResId());
        stmt.bindLong(5, entity.getDescription());
        stmt.bindLong(6, entity.getFilterType());
        stmt.bindDouble(7, entity.getMSkinDetect());
        stmt.bindDouble(8, entity.getMHeavyBlur());
        stmt.bindDouble(9, entity.getMBlurLevel());
        stmt.bindDouble(10, entity.getMColorLevel());
        stmt.bindDouble(11, entity.getMRedLevel());
        stmt.bindDouble(12, entity.getMEyeBright());
        stmt.bindDouble(13, entity.getMToothWhiten());
        stmt.bindDouble(14, entity.getMFaceShape());
        stmt.bindDouble(15, entity.getMFaceShapeLevel());
        stmt.bindDouble(16, entity.getMEyeEnlarging());
        stmt.bindDouble(17, entity.getMCheekThinning());
        stmt.bindDouble(18, entity.getMIntensityChin());
        stmt.bindDouble(19, entity.getMIntensityForehead());
        stmt.bindDouble(20, entity.getMIntensityNose());
        stmt.bindDouble(21, entity.getMIntensityMouth());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FaceBean entity) {
        // Same bindings as the DatabaseStatement overload, for the plain Android statement type;
        // the two must list the fields in the same order.
        stmt.clearBindings();
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(1, tag);
        }
        stmt.bindDouble(2, entity.getMFilterLevel());
 
        String filterName = entity.getFilterName();
        if (filterName != null) {
            stmt.bindString(3, filterName);
        }
        stmt.bindLong(4, entity.getResId());
        stmt.bindLong(5, entity.getDescription());
        stmt.bindLong(6, entity.getFilterType());
        stmt.bindDouble(7, entity.getMSkinDetect());
        stmt.bindDouble(8, entity.getMHeavyBlur());
        stmt.bindDouble(9, entity.getMBlurLevel());
        stmt.bindDouble(10, entity.getMColorLevel());
        stmt.bindDouble(11, entity.getMRedLevel());
        stmt.bindDouble(12, entity.getMEyeBright());
        stmt.bindDouble(13, entity.getMToothWhiten());
        stmt.bindDouble(14, entity.getMFaceShape());
        stmt.bindDouble(15, entity.getMFaceShapeLevel());
        stmt.bindDouble(16, entity.getMEyeEnlarging());
        stmt.bindDouble(17, entity.getMCheekThinning());
        stmt.bindDouble(18, entity.getMIntensityChin());
        stmt.bindDouble(19, entity.getMIntensityForehead());
        stmt.bindDouble(20, entity.getMIntensityNose());
        stmt.bindDouble(21, entity.getMIntensityMouth());
    }

    /**
     * No key: getKey and readKey return null and hasKey is false, so key-based operations have
     * nothing to find a FaceBean row by.
     */
    @Override
    public Void getKey(FaceBean entity) {
        return null;
    }    

    @Override
    public FaceBean readEntity(Cursor cursor, int offset) {
        // Builds a new FaceBean from 21 consecutive columns starting at offset, which lets the
        // same code read rows whose FaceBean columns follow other columns, as in a joined query;
        // the isNull checks keep a NULL TEXT column as null rather than as a string.
        FaceBean entity = new FaceBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // tag
            cursor.getFloat(offset + 1), // mFilterLevel
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filterName
            cursor.getInt(offset + 3), // resId
            cursor.getInt(offset + 4), // description
            cursor.getInt(offset + 5), // filterType
            cursor.getFloat(offset + 6), // mSkinDetect
            cursor.getFloat(offset + 7), // mHeavyBlur
            cursor.getFloat(offset + 8), // mBlurLevel
            cursor.getFloat(offset + 9), // mColorLevel
            cursor.getFloat(offset + 10), // mRedLevel
            cursor.getFloat(offset + 11), // mEyeBright
            cursor.getFloat(offset + 12), // mToothWhiten
            cursor.getFloat(offset + 13), // mFaceShape
            cursor.getFloat(offset + 14), // mFaceShapeLevel
            cursor.getFloat(offset + 15), // mEyeEnlarging
            cursor.getFloat(offset + 16), // mCheekThinning
            cursor.getFloat(offset + 17), // mIntensityChin
            cursor.getFloat(offset + 18), // mIntensityForehead
            cursor.getFloat(offset + 19), // mIntensityNose
            cursor.getFloat(offset + 20) // mIntensityMouth
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FaceBean entity, int offset) {
        // Overwrites every field of an existing entity from the same column layout, so no field
        // keeps its earlier value.
        entity.setTag(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMFilterLevel(cursor.getFloat(offset + 1));
        entity.setFilterName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setResId(cursor.getInt(offset + 3));
        entity.setDescription(cursor.getInt(offset + 4));
        entity.setFilterType(cursor.getInt(offset + 5));
        entity.setMSkinDetect(cursor.getFloat(offset + 6));
        entity.setMHeavyBlur(cursor.getFloat(offset + 7));
        entity.setMBlurLevel(cursor.getFloat(offset + 8));
        entity.setMColorLevel(cursor.getFloat(offset + 9));
        entity.setMRedLevel(cursor.getFloat(offset + 10));
        entity.setMEyeBright(cursor.getFloat(offset + 11));
        entity.setMToothWhiten(cursor.getFloat(offset + 12));
        entity.setMFaceShape(cursor.getFloat(offset + 13));
        entity.setMFaceShapeLevel(cursor.getFloat(offset + 14));
        entity.setMEyeEnlarging(cursor.getFloat(offset + 15));
        entity.setMCheekThinning(cursor.getFloat(offset + 16));
        entity.setMIntensityChin(cursor.getFloat(offset + 17));
        entity.setMIntensityForehead(cursor.getFloat(offset + 18));
        entity.setMIntensityNose(cursor.getFloat(offset + 19));
        entity.setMIntensityMouth(cursor.getFloat(offset + 20));
     }

    /**
     * The insert's rowid is discarded because the entity has no key field to receive it.
     */
    @Override
    protected final Void updateKeyAfterInsert(FaceBean entity, long rowId) {
        return null;
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean hasKey(FaceBean entity) {
        return false;
    }
    
}
