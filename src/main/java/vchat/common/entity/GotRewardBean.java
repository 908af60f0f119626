/*
 * Holds the picture URL and message of an ad reward so they can travel in an Intent. Gson fills
 * the fields from the JSON keys, or the public constructor sets them by hand, and the Parcelable
 * methods copy both strings.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Data of /matche.paycenter/payCenterApi/addDiamondBySeeAd: the picture and text that show the
 * reward got for watching an ad. Passed to the reward screens in an Intent.
 */
public class GotRewardBean implements Parcelable {
    @SerializedName("show_url")
    private String show_url;
    @SerializedName("show_message")
    private String show_message;

    /**
     * The arguments come message first, then URL, which is the reverse of the field order and the
     * parcel order, so swapped arguments compile silently.
     */
    public GotRewardBean(String show_message, String show_url) {
        this.show_message = show_message;
        this.show_url = show_url;
    }

    public String getShow_url() {
        return show_url;
    }

    public String getShow_message() {
        return show_message;
    }

    @Override
    public int describeContents() {
        // 0 because neither field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written URL first, then message, and the Parcel constructor reads them back in that same
        // order; changing only one side swaps the two strings.
        dest.writeString(this.show_url);
        dest.writeString(this.show_message);
    }

    protected GotRewardBean(Parcel in) {
        this.show_url = in.readString();
        this.show_message = in.readString();
    }

    public static final Creator<GotRewardBean> CREATOR = new Creator<GotRewardBean>() {
        @Override
        public GotRewardBean createFromParcel(Parcel source) {
            return new GotRewardBean(source);
        }

        @Override
        public GotRewardBean[] newArray(int size) {
            return new GotRewardBean[size];
        }
    };
}
