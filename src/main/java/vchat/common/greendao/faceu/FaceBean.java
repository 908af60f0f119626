/*
 * greenDAO entity for table FACE_BEAN that stores one face and filter setting per tag; the unique
 * index on tag rejects a second row with the same tag. No field has @Property, so greenDAO derives
 * each column name from the field name, for example M_FILTER_LEVEL from mFilterLevel. Apart from
 * tag and filterName, every field is a primitive int or float. Those columns are stored as NOT
 * NULL, and MigrationHelper fills such a column with 0 when it is new.
 */
package vchat.common.greendao.faceu;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Index;

/**
 * A saved beauty filter setting, one per tag.
 */
@Entity(nameInDb = "FACE_BEAN", indexes = {@Index(value = "tag ASC", unique = true)})
public class FaceBean {

    // The index makes this unique, but as a String it can be null, and SQLite lets several rows
    // have a null tag despite the index.
    private String tag;

    // Float fields map to REAL columns and read back as the same float that was stored.
    private float mFilterLevel;

    // Free text and nullable; nothing in this class ties it to resId.
    private String filterName;

    // A plain int column; nothing here checks its value.
    private int resId;

    // An int, not text, in spite of the name.
    private int description;

    // An int code; this class defines no values for it.
    private int filterType;

    // From here on, fifteen float levels follow one pattern of column, getter and setter, and none
    // is clamped to a range here.
    private float mSkinDetect;

    private float mHeavyBlur;

    private float mBlurLevel;

    private float mColorLevel;

    private float mRedLevel;

    private float mEyeBright;

    private float mToothWhiten;

    // mFaceShape and mFaceShapeLevel are separate columns, and setting one leaves the other
    // unchanged.
    private float mFaceShape;

    private float mFaceShapeLevel;

    private float mEyeEnlarging;

    private float mCheekThinning;

    private float mIntensityChin;

    private float mIntensityForehead;

    private float mIntensityNose;

    private float mIntensityMouth;


    // Takes all twenty-one fields in declaration order. Most are floats, so two swapped arguments
    // still compile; match each position against the field list.
    public FaceBean(String tag, float mFilterLevel, String filterName, int resId, int description, int filterType, float mSkinDetect, float mHeavyBlur, float mBlurLevel, float mColorLevel, float mRedLevel, float mEyeBright, float mToothWhiten, float mFaceShape, float mFaceShapeLevel, float mEyeEnlarging, float mCheekThinning, float mIntensityChin, float mIntensityForehead, float mIntensityNose, float mIntensityMouth) {
        this.tag = tag;
        this.mFilterLevel = mFilterLevel;
        this.filterName = filterName;
        this.resId = resId;
        this.description = description;
        this.filterType = filterType;
        this.mSkinDetect = mSkinDetect;
        this.mHeavyBlur = mHeavyBlur;
        this.mBlurLevel = mBlurLevel;
        this.mColorLevel = mColorLevel;
        this.mRedLevel = mRedLevel;
        this.mEyeBright = mEyeBright;
        this.mToothWhiten = mToothWhiten;
        this.mFaceShape = mFaceShape;
        this.mFaceShapeLevel = mFaceShapeLevel;
        this.mEyeEnlarging = mEyeEnlarging;
        this.mCheekThinning = mCheekThinning;
        this.mIntensityChin = mIntensityChin;
        this.mIntensityForehead = mIntensityForehead;
        this.mIntensityNose = mIntensityNose;
        this.mIntensityMouth = mIntensityMouth;
    }

    // Leaves tag and filterName null and every number at 0.
    public FaceBean() {
    }

    public String getTag() {
        return this.tag;
    }

    // If tag is changed on a stored object and the object is saved, it can collide with another
    // row's tag under the unique index.
    public void setTag(String tag) {
        this.tag = tag;
    }

    // Accessor names keep the field's m prefix, so look for getMFilterLevel, not getFilterLevel.
    public float getMFilterLevel() {
        return this.mFilterLevel;
    }

    public void setMFilterLevel(float mFilterLevel) {
        this.mFilterLevel = mFilterLevel;
    }

    public String getFilterName() {
        return this.filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public int getResId() {
        return this.resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getDescription() {
        return this.description;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public int getFilterType() {
        return this.filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public float getMSkinDetect() {
        return this.mSkinDetect;
    }

    public void setMSkinDetect(float mSkinDetect) {
        this.mSkinDetect = mSkinDetect;
    }

    public float getMHeavyBlur() {
        return this.mHeavyBlur;
    }

    public void setMHeavyBlur(float mHeavyBlur) {
        this.mHeavyBlur = mHeavyBlur;
    }

    public float getMBlurLevel() {
        return this.mBlurLevel;
    }

    public void setMBlurLevel(float mBlurLevel) {
        this.mBlurLevel = mBlurLevel;
    }

    public float getMColorLevel() {
        return this.mColorLevel;
    }

    public void setMColorLevel(float mColorLevel) {
        this.mColorLevel = mColorLevel;
    }

    public float getMRedLevel() {
        return this.mRedLevel;
    }

    public void setMRedLevel(float mRedLevel) {
        this.mRedLevel = mRedLevel;
    }

    public float getMEyeBright() {
        return this.mEyeBright;
    }

    public void setMEyeBright(float mEyeBright) {
        this.mEyeBright = mEyeBright;
    }

    public float getMToothWhiten() {
        return this.mToothWhiten;
    }

    public void setMToothWhiten(float mToothWhiten) {
        this.mToothWhiten = mToothWhiten;
    }

    public float getMFaceShape() {
        return this.mFaceShape;
    }

    public void setMFaceShape(float mFaceShape) {
        this.mFaceShape = mFaceShape;
    }

    public float getMFaceShapeLevel() {
        return this.mFaceShapeLevel;
    }

    public void setMFaceShapeLevel(float mFaceShapeLevel) {
        this.mFaceShapeLevel = mFaceShapeLevel;
    }

    public float getMEyeEnlarging() {
        return this.mEyeEnlarging;
    }

    public void setMEyeEnlarging(float mEyeEnlarging) {
        this.mEyeEnlarging = mEyeEnlarging;
    }

    public float getMCheekThinning() {
        return this.mCheekThinning;
    }

    public void setMCheekThinning(float mCheekThinning) {
        this.mCheekThinning = mCheekThinning;
    }

    public float getMIntensityChin() {
        return this.mIntensityChin;
    }

    public void setMIntensityChin(float mIntensityChin) {
        this.mIntensityChin = mIntensityChin;
    }

    public float getMIntensityForehead() {
        return this.mIntensityForehead;
    }

    public void setMIntensityForehead(float mIntensityForehead) {
        this.mIntensityForehead = mIntensityForehead;
    }

    public float getMIntensityNose() {
        return this.mIntensityNose;
    }

    public void setMIntensityNose(float mIntensityNose) {
        this.mIntensityNose = mIntensityNose;
    }

    public float getMIntensityMouth() {
        return this.mIntensityMouth;
    }

    public void setMIntensityMouth(float mIntensityMouth) {
        this.mIntensityMouth = mIntensityMouth;
    }

}
