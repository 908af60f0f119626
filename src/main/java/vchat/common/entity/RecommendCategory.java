package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A tab of the recommend page: the tag id its users are filtered by and the tag's name. Passed to
 * the tab's fragment in its arguments.
 */
public class RecommendCategory implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String tag;

    public RecommendCategory(int id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.tag);
    }

    protected RecommendCategory(Parcel in) {
        this.id = in.readInt();
        this.tag = in.readString();
    }

    public static final Creator<RecommendCategory> CREATOR = new Creator<RecommendCategory>() {
        @Override
        public RecommendCategory createFromParcel(Parcel source) {
            return new RecommendCategory(source);
        }

        @Override
        public RecommendCategory[] newArray(int size) {
            return new RecommendCategory[size];
        }
    };
}
