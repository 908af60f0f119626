/*
 * Carries one gallery entry through an Intent. The public constructor takes the media URL, the
 * thumbnail and a type code, isVideo reads that code, and the Parcelable methods write and read
 * the three fields in one fixed order.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of the media gallery: the video (type 1) or photo (type 0), and the picture shown for
 * it. Passed to the gallery in an Intent.
 */
public class MediaGalleryInfo implements Parcelable {
    private String videoUrl;
    private String thumbnail;
    private int type;

    public MediaGalleryInfo(String videoUrl, String thumbnail, int type) {
        this.videoUrl = videoUrl;
        this.thumbnail = thumbnail;
        this.type = type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isVideo() {
        // Only 1 counts as video; 0 and any other code, for example 2, give false and are treated
        // as a photo.
        return type == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // URL, thumbnail, then type must match the read order in the Parcel constructor below, or
        // the int would be read from a string's position.
        dest.writeString(this.videoUrl);
        dest.writeString(this.thumbnail);
        dest.writeInt(this.type);
    }

    protected MediaGalleryInfo(Parcel in) {
        this.videoUrl = in.readString();
        this.thumbnail = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<MediaGalleryInfo> CREATOR = new Creator<MediaGalleryInfo>() {
        @Override
        public MediaGalleryInfo createFromParcel(Parcel source) {
            return new MediaGalleryInfo(source);
        }

        @Override
        public MediaGalleryInfo[] newArray(int size) {
            return new MediaGalleryInfo[size];
        }
    };
}
