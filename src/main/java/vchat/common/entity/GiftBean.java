/*
 * Gson fills the fields from the catalogue JSON keys, and Parcelable carries the object in
 * Intents. The fields are package-private, which lets ComboGift.getFromGiftBean copy them directly
 * into a RoomGift. writeToParcel and the Parcel constructor must handle the fields in the same
 * order and types: int, String, String, int, int, String, int. A new field must be added at the
 * same position in both, or reads shift onto the wrong values.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A gift of the gift catalogue (GetGiftTools): id, name, icon, price in diamonds, whether it plays
 * an effect and the effect file, and its kind (0 normal, 1 special). Passed in Intents.
 */
public class GiftBean implements Parcelable {
    @SerializedName("id")
    int id;
    /**
     * The JSON key "name" maps to gitfName, and the JSON key "icon" maps to giftUrl.
     */
    @SerializedName("name")
    String gitfName;
    @SerializedName("icon")
    String giftUrl;
    @SerializedName("price")
    int giftPrice;
    @SerializedName("is_effect")
    int isEffect;
    @SerializedName("effect_url")
    String effectUrl;
    @SerializedName("type")
    int type;

    /**
     * The no-argument constructor serves Gson and callers that build a gift by hand.
     */
    public GiftBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGitfName() {
        return gitfName;
    }

    public void setGitfName(String gitfName) {
        this.gitfName = gitfName;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(int giftPrice) {
        this.giftPrice = giftPrice;
    }

    public int getIsEffect() {
        return isEffect;
    }

    public String getEffectUrl() {
        return effectUrl;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.gitfName);
        dest.writeString(this.giftUrl);
        dest.writeInt(this.giftPrice);
        dest.writeInt(this.isEffect);
        dest.writeString(this.effectUrl);
        dest.writeInt(this.type);
    }

    /**
     * CREATOR calls this constructor, which reads the values in the order writeToParcel wrote
     * them.
     */
    protected GiftBean(Parcel in) {
        this.id = in.readInt();
        this.gitfName = in.readString();
        this.giftUrl = in.readString();
        this.giftPrice = in.readInt();
        this.isEffect = in.readInt();
        this.effectUrl = in.readString();
        this.type = in.readInt();
    }

    /**
     * Android looks up this static field to rebuild a GiftBean from a Parcel.
     */
    public static final Creator<GiftBean> CREATOR = new Creator<GiftBean>() {
        @Override
        public GiftBean createFromParcel(Parcel source) {
            return new GiftBean(source);
        }

        @Override
        public GiftBean[] newArray(int size) {
            return new GiftBean[size];
        }
    };
}
